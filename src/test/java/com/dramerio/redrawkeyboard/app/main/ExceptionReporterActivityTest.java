package com.dramerio.redrawkeyboard.app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.dramerio.redrawkeyboard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A15: the exception reporter shows the stack trace it was given and copies it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ExceptionReporterActivityTest {

    @Test
    public void showsTheStackTraceAndCopiesIt() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(context, ExceptionReporterActivity.class)
                .putExtra(ExceptionReporterActivity.EXTRA_EXCEPTION, new IllegalStateException("boom"));
        ExceptionReporterActivity activity =
                Robolectric.buildActivity(ExceptionReporterActivity.class, intent).setup().get();

        String trace = ((TextView) activity.findViewById(R.id.stack_trace)).getText().toString();
        assertTrue(trace, trace.startsWith("java.lang.IllegalStateException: boom"));
        assertTrue(trace, trace.contains("at " + getClass().getName() + ".showsTheStackTraceAndCopiesIt"));

        activity.findViewById(R.id.copy_button).performClick();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(trace, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void withoutAnExceptionItClosesAtOnce() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExceptionReporterActivity.class);
        assertTrue(Robolectric.buildActivity(ExceptionReporterActivity.class, intent).setup().get().isFinishing());
    }
}
