/*
 * Displays the stack trace of an exception passed in the intent and lets the user copy it to the
 * clipboard. onCreate finishes the activity at once when the extra is missing or the layout lacks
 * the trace view or the copy button. Because of this, onClick only runs after mStackTraceView has
 * been set.
 */
package com.dramerio.redrawkeyboard.app.main;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dramerio.redrawkeyboard.R;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

public class ExceptionReporterActivity extends AppCompatActivity implements View.OnClickListener {
    public static final String EXTRA_EXCEPTION = "exception";

    private TextView mStackTraceView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!getIntent().hasExtra(EXTRA_EXCEPTION)) {
            finish();
            return;
        }

        setContentView(R.layout.activity_exception_reporter);
        mStackTraceView = findViewById(R.id.stack_trace);
        final View copyButton = findViewById(R.id.copy_button);

        if (mStackTraceView == null || copyButton == null) {
            finish();
            return;
        }

        // The extra must hold an Exception; any other serialized type fails this cast.
        mStackTraceView.setText(getStackTraceString(
                (Exception) getIntent().getSerializableExtra(EXTRA_EXCEPTION)));
        copyButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Copies exactly the text on screen, which onCreate set from getStackTraceString.
        setClipboard((String)mStackTraceView.getText());
        Toast.makeText(this, "Stack trace copied to clipboard.", Toast.LENGTH_SHORT).show();
    }

    /**
     * printStackTrace writes the full trace, including any cause chain, into the StringWriter,
     * which then returns it as one string.
     */
    private String getStackTraceString(Exception e) {
        final Writer result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);
        e.printStackTrace(printWriter);
        return result.toString();
    }

    private void setClipboard(String text) {
        // Below API 11 only the older text ClipboardManager exists; newer versions use a
        // plain-text ClipData set as the primary clip.
        if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
            android.text.ClipboardManager clipboard =
                    (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(text);
        } else {
            android.content.ClipboardManager clipboard =
                    (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            android.content.ClipData clip =
                    android.content.ClipData.newPlainText("Copied Text", text);
            clipboard.setPrimaryClip(clip);
        }
    }
}
