/*
 * Runs the keyboard service with its input view against an EditText, and drives it with synthetic
 * touches so that tests go through the same key detection a finger would. The constructor creates
 * the service and view, then calls startInput, which connects the editor, starts the input view
 * and lays it out. attach moves the view into the editor's activity when a test needs it shown
 * there. tap, touch and swipe locate keys from the current keyboard's geometry, so they follow
 * layout and shift changes. Every driver ends by idling the main looper, so posted work finishes
 * before the test asserts. startApplication is called first in each test, and setPreference writes
 * the default shared preferences.
 */
package com.dramerio.redrawkeyboard.inputmethod;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;

import com.android.inputmethod.keyboard.Key;
import com.dramerio.redrawkeyboard.inputmethod.views.RedrawInputView;
import com.dramerio.redrawkeyboard.inputmethod.views.main.RedrawKeyboardView;

import com.dramerio.redrawkeyboard.CoreTestSupport;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The keyboard as its host runs it: the input method service made by Robolectric, its input view
 * shown and laid out, and input started in an EditText of an activity.
 */
public final class KeyboardHost {
    /**
     * Starts the application (RedrawApplication, which starts the managers) as a new process
     * would: test classes using it load the application lazily.
     */
    static void startApplication() {
        // Clearing these before the application starts makes each test behave like a new process;
        // otherwise managers created in an earlier test would keep that test's state.
        CoreTestSupport.clearSingletons(CoreTestSupport.MANAGERS);
        // the emoji palette's loader is process-wide too
        CoreTestSupport.clearSingletons("com.android.inputmethod.keyboard.emoji.EmoticonLoader");
        // With lazy application loading, this call is what creates and starts the application.
        RuntimeEnvironment.getApplication();
    }
    final RedrawInputMethodService service;
    final EditText editor;
    public final RedrawInputView inputView;

    public KeyboardHost(final int inputType, final int imeOptions) {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        editor = new EditText(activity);
        editor.setInputType(inputType);
        editor.setImeOptions(imeOptions);
        activity.setContentView(editor);
        editor.requestFocus();

        service = Robolectric.buildService(RedrawInputMethodService.class).create().get();
        inputView = (RedrawInputView) service.onCreateInputView();
        service.setInputView(inputView);
        // startInput also lays the view out, so the keys have positions before the first tap.
        startInput(editor);
    }

    /** Starts input in the editor, as the system does when it gains focus. */
    void startInput(final EditText target) {
        final EditorInfo editorInfo = new EditorInfo();
        // onCreateInputConnection fills editorInfo from the editor's input type and IME options,
        // and the service is then given both the connection and the info.
        final InputConnection connection = target.onCreateInputConnection(editorInfo);
        editorInfo.packageName = target.getContext().getPackageName();
        ((InputMethod) service.onCreateInputMethodInterface()).startInput(connection, editorInfo);
        service.onStartInputView(editorInfo, false);
        layout();
    }

    /** Shows the input view in the editor's window, as the system shows the input method's. */
    void attach() {
        ((ViewGroup) inputView.getParent()).removeView(inputView);
        ((Activity) editor.getContext()).addContentView(inputView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layout();
    }

    void layout() {
        // The width is the display's width. The height is unspecified, so the input view reports
        // the height it wants, which is how the size setting reaches the measured keyboard height.
        final int width = service.getResources().getDisplayMetrics().widthPixels;
        inputView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Placed at the origin at its measured size, so key coordinates plus the keyboard view's
        // padding become touch coordinates.
        inputView.layout(0, 0, inputView.getMeasuredWidth(), inputView.getMeasuredHeight());
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void setPreference(final int keyRes, final boolean value) {
        final android.content.Context context = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the value is stored before idle runs anything the change
        // triggers.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(context.getString(keyRes), value).commit();
        idle();
    }

    Key findKey(final int code) {
        for (final Key key : inputView.getKeyboardView().getKeyboard().getSortedKeys()) {
            if (key.getCode() == code) {
                return key;
            }
        }
        // A letter key shows in the case of the keyboard's shift state.
        for (final Key key : inputView.getKeyboardView().getKeyboard().getSortedKeys()) {
            if (Character.isLetter(code)
                    && Character.toLowerCase(key.getCode()) == Character.toLowerCase(code)) {
                return key;
            }
        }
        // Fails at once, so the test never taps at a wrong place.
        throw new AssertionError("no key " + code + " on the keyboard");
    }

    /** Touches the key with this code on the keyboard view, down then up. */
    void tap(final int code) {
        final RedrawKeyboardView keyboardView = inputView.getKeyboardView();
        final Key key = findKey(code);
        // Key coordinates are relative to the area inside the view's padding, so the padding is
        // added to reach the key's centre in the view's own coordinates.
        final float x = key.getX() + key.getWidth() / 2f + keyboardView.getPaddingLeft();
        final float y = key.getY() + key.getHeight() / 2f + keyboardView.getPaddingTop();
        final long now = SystemClock.uptimeMillis();
        final MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        keyboardView.dispatchTouchEvent(down);
        // Lifted 20 ms after the down at the same point: a short tap with no movement.
        final MotionEvent up = MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, x, y, 0);
        keyboardView.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        idle();
    }

    /** Touches the keyboard view at the key's centre moved by dx, dy: to hold a key, slide off. */
    void touch(final int action, final Key key, final float dx, final float dy) {
        final RedrawKeyboardView keyboardView = inputView.getKeyboardView();
        final float x = key.getX() + key.getWidth() / 2f + keyboardView.getPaddingLeft() + dx;
        final float y = key.getY() + key.getHeight() / 2f + keyboardView.getPaddingTop() + dy;
        final long now = SystemClock.uptimeMillis();
        // Down time and event time are the same. The caller sets how long a hold lasts by idling
        // between calls.
        final MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        keyboardView.dispatchTouchEvent(event);
        event.recycle();
        idle();
    }

    /** Draws one finger over the keys of these letters, from key centre to key centre. */
    void swipe(final String letters) {
        final RedrawKeyboardView keyboardView = inputView.getKeyboardView();
        final long downTime = SystemClock.uptimeMillis();
        float x = 0;
        float y = 0;
        for (int i = 0; i < letters.length(); i++) {
            final Key key = findKey(letters.charAt(i));
            final float toX = key.getX() + key.getWidth() / 2f + keyboardView.getPaddingLeft();
            final float toY = key.getY() + key.getHeight() / 2f + keyboardView.getPaddingTop();
            // The first letter gets a single ACTION_DOWN at its centre, because step starts at 10.
            // Each later letter is reached in ten moves of one tenth each. Example: going from
            // x=100 to x=200, the moves land at 110, 120 and so on up to 200.
            for (int step = i == 0 ? 10 : 1; step <= 10; step++) {
                final MotionEvent move = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(),
                        i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE,
                        x + (toX - x) * step / 10, y + (toY - y) * step / 10, 0);
                keyboardView.dispatchTouchEvent(move);
                move.recycle();
                // Advances the looper clock by 10 ms between points, so the path takes time as a
                // finger's would and timed handlers get to run.
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            }
            x = toX;
            y = toY;
        }
        // Lifted at the last letter's centre with the same down time, which ends the gesture.
        final MotionEvent up = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(),
                MotionEvent.ACTION_UP, x, y, 0);
        keyboardView.dispatchTouchEvent(up);
        up.recycle();
        idle();
    }

    /** Taps the keys of these characters on the keyboard shown. */
    void type(final String text) {
        // Each code point is a separate tap. A character that is on no key fails in findKey, and
        // letters of either case match through findKey's second pass.
        text.codePoints().forEach(this::tap);
    }

    String text() {
        return editor.getText().toString();
    }
}
