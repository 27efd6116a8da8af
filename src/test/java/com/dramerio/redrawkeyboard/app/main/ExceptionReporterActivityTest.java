/*
 * Checks the crash path from the app's default uncaught exception handler to the reporter screen.
 * Each test hands a throwable straight to that handler, then takes the activity intent the handler
 * started on the application and builds the reporter from it. The tests then read the trace text
 * view and press copy. The last test starts the reporter with no throwable in its intent and
 * expects it to close at once.
 */
package com.dramerio.redrawkeyboard.app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.widget.TextView;

import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.TestRedrawApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowProcess;

/** A15: an uncaught exception opens the exception reporter, which shows its stack trace and copies it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestRedrawApplication.class)
public class ExceptionReporterActivityTest {

    @Test
    public void showsTheStackTraceAndCopiesIt() {
        Context context = RuntimeEnvironment.getApplication();
        // The handler is invoked directly instead of by throwing, so the test keeps running and
        // the throwable's stack holds this test method's frame.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
                new IllegalStateException("boom"));
        // Under Robolectric a kill is only recorded, so this asserts that the handler asked for
        // the process to end without ending the test JVM.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        // The handler started the reporter from the application context, so the intent is found
        // there rather than on an activity.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ExceptionReporterActivity activity =
                Robolectric.buildActivity(ExceptionReporterActivity.class, intent).setup().get();

        String trace = ((TextView) activity.findViewById(R.id.stack_trace)).getText().toString();
        // The trace itself is the failure message, so a mismatch prints the whole text shown.
        assertTrue(trace, trace.startsWith("java.lang.IllegalStateException: boom"));
        assertTrue(trace, trace.contains("at " + getClass().getName() + ".showsTheStackTraceAndCopiesIt"));

        activity.findViewById(R.id.copy_button).performClick();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip must equal the displayed text exactly, not a reformatted copy.
        assertEquals(trace, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void anUncaughtErrorShowsItsTraceWithItsCause() {
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
                new StackOverflowError("deep"));
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ExceptionReporterActivity activity =
                Robolectric.buildActivity(ExceptionReporterActivity.class, intent).setup().get();

        String trace = ((TextView) activity.findViewById(R.id.stack_trace)).getText().toString();
        // The Error is expected on a "Caused by:" line rather than on the first line, so the shown
        // trace wraps it in another throwable.
        assertTrue(trace, trace.contains("Caused by: java.lang.StackOverflowError: deep"));
        assertTrue(trace, trace.contains("at " + getClass().getName() + ".anUncaughtErrorShowsItsTraceWithItsCause"));
    }

    @Test
    public void withoutAnExceptionItClosesAtOnce() {
        // A plain intent carries nothing from the handler, which is the empty case the reporter
        // must reject.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExceptionReporterActivity.class);
        assertTrue(Robolectric.buildActivity(ExceptionReporterActivity.class, intent).setup().get().isFinishing());
    }
}
