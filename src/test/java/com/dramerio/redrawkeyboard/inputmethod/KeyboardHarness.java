/*
 * Builds a keyboard inside one activity: an editor at the top and the input view below it in the
 * same vertical layout, bound and started in the order the system uses. The editor is focused and
 * gives its input connection, the service's input method is bound and started with that
 * connection, and only then is the input view created, moved into the layout and started. Tests
 * read the editor through text(), press views through click(), which drains the main looper after
 * each click, and call layout() when they need a full-sized frame before checking what is shown.
 */
package com.dramerio.redrawkeyboard.inputmethod;

import android.app.Activity;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputBinding;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dramerio.redrawkeyboard.inputmethod.views.RedrawInputView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/**
 * The keyboard as the host runs it: the input method service created, bound to an editor in an
 * activity, its input view made, laid out and started for the editor.
 */
final class KeyboardHarness {
    final Activity activity;
    final EditText editor;
    final RedrawInputMethodService service;
    final RedrawInputView inputView;
    final EditorInfo editorInfo = new EditorInfo();

    /**
     * Input is bound and started before the input view exists. onStartInputView comes last, once
     * the view is placed, and the final idle runs whatever the start posted.
     */
    KeyboardHarness(int inputType) {
        activity = Robolectric.setupActivity(Activity.class);
        final LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        editor = new EditText(activity);
        editor.setInputType(inputType);
        root.addView(editor);
        activity.setContentView(root);
        editor.requestFocus();

        service = Robolectric.buildService(RedrawInputMethodService.class).create().get();
        final InputConnection connection = editor.onCreateInputConnection(editorInfo);
        // Set after onCreateInputConnection has filled the other EditorInfo fields from the
        // editor. The package is the activity's own.
        editorInfo.packageName = activity.getPackageName();
        final InputMethod inputMethod = (InputMethod) service.onCreateInputMethodInterface();
        inputMethod.bindInput(new InputBinding(connection, null, 0, 0));
        inputMethod.startInput(connection, editorInfo);
        inputView = (RedrawInputView) service.onCreateInputView();
        service.setInputView(inputView);
        // Laid out in the editor's activity so that it is measured and drawn like on screen.
        ((ViewGroup) inputView.getParent()).removeView(inputView);
        // Full width with wrap-content height, so the keyboard decides its own height.
        root.addView(inputView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        service.onStartInputView(editorInfo, false);
        idle();
    }

    KeyboardHarness() {
        this(InputType.TYPE_CLASS_TEXT);
    }

    String text() {
        return editor.getText().toString();
    }

    static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** Measures and lays out the activity (a phone-sized screen), as a frame would. */
    void layout() {
        final View decor = activity.getWindow().getDecorView();
        // Exact specs of 1080 by 1920, so every run measures the same size whatever the display
        // metrics are.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        idle();
    }

    static void click(View view) {
        // performClick calls the listener directly, with no touch events. Idling afterwards runs
        // anything the listener posted before the caller asserts.
        view.performClick();
        idle();
    }
}
