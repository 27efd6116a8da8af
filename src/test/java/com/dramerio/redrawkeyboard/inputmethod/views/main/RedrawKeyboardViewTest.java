/*
 * Exercises the themed keyboard view and its key preview under Robolectric, where nothing posted
 * to the main looper runs until a test advances the looper clock with idle. The first test puts
 * the view in an activity with a plain-colour theme, text sizes, layout parameters and a listener
 * that logs press, release and code callbacks to mEvents. It then presses 'e', waits for the
 * preview and then the long-press panel, slides to a more key and releases. The second test
 * attaches a standalone preview and logs its four animation callbacks to the same list, checking
 * their order and the scale.
 */
package com.dramerio.redrawkeyboard.inputmethod.views.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.android.inputmethod.keyboard.Key;
import com.android.inputmethod.keyboard.KeyboardActionListener;
import com.android.inputmethod.keyboard.internal.DrawingPreviewPlacerView;
import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.RedrawPreferences;
import com.dramerio.redrawkeyboard.inputmethod.views.KeyboardTextSizes;
import com.dramerio.redrawkeyboard.themes.KeyboardThemeResources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Key previews and the long-press panel of the themed keyboard view. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RedrawKeyboardViewTest {
    /**
     * Ordered log of listener callbacks as short strings. JUnit makes a new test instance for each
     * test method, so every test starts with an empty list.
     */
    private final List<String> mEvents = new ArrayList<>();

    /**
     * Moves the paused main looper's clock forward by ms and runs every message that falls due, so
     * delayed work such as preview timers, long-press timers and animations fires without real
     * waiting. idle(0) runs only what is already due.
     */
    private static void idle(final long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Every event of one gesture must pass the same downTime, or move and up are not read as part
     * of the press that started it.
     */
    private static void touch(final RedrawKeyboardView view, final long downTime,
            final int action, final int x, final int y) {
        // Single-pointer event with meta state 0. The event comes from the MotionEvent pool, so it
        // is recycled once the view has handled it.
        final MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action,
                x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A theme of plain colours (the bundled themes are read from the device's assets). */
    private static KeyboardThemeResources plainTheme() {
        // No test checks a colour, so each slot only needs a solid value. Chained assignments
        // point several fields at one shared drawable or colour list.
        final KeyboardThemeResources theme = new KeyboardThemeResources();
        // One colour for every state, reused for the more-keys labels and all key-label variants.
        final ColorStateList label = ColorStateList.valueOf(Color.BLACK);
        theme.keyboardBackground = new ColorDrawable(Color.LTGRAY);
        theme.deleteSymbol = new ColorDrawable(Color.RED);
        theme.spaceSymbol = new ColorDrawable(Color.GRAY);
        theme.emojiViewTextDrawable = new ColorDrawable(Color.YELLOW);
        theme.keyPreview = new KeyboardThemeResources.KeyPreviewTheme();
        theme.keyPreview.background = new ColorDrawable(Color.WHITE);
        theme.keyPreview.labelColor = Color.BLACK;
        theme.moreKeys = new KeyboardThemeResources.MoreKeysTheme();
        theme.moreKeys.background = new ColorDrawable(Color.DKGRAY);
        theme.moreKeys.keyBackground = new ColorDrawable(Color.WHITE);
        theme.moreKeys.keyLabelColor = label;
        theme.keyBackground = new KeyboardThemeResources.KeyBackgroundTheme();
        theme.keyBackground.normal = theme.keyBackground.bigNormal = new ColorDrawable(Color.WHITE);
        theme.keyBackground.noPreview = theme.keyBackground.bigNoPreview =
                new ColorDrawable(Color.GRAY);
        theme.keyBackground.space = theme.keyBackground.bigSpace = new ColorDrawable(Color.WHITE);
        theme.keyLabel = new KeyboardThemeResources.KeyLabelTheme();
        theme.keyLabel.normal = theme.keyLabel.noPreview = theme.keyLabel.space = label;
        theme.keyLabel.bigNormal = theme.keyLabel.bigNoPreview = label;
        theme.shiftSymbol = new KeyboardThemeResources.ShiftSymbolTheme();
        theme.shiftSymbol.def = theme.shiftSymbol.pressed = theme.shiftSymbol.locked =
                new ColorDrawable(Color.BLUE);
        theme.actionSymbol = new KeyboardThemeResources.ActionSymbolTheme();
        theme.actionSymbol.enter = theme.actionSymbol.go = theme.actionSymbol.search =
                theme.actionSymbol.send = theme.actionSymbol.next = theme.actionSymbol.done =
                new ColorDrawable(Color.GREEN);
        return theme;
    }

    /** The label of the key preview showing over the window content, or null. */
    private static String shownPreview(final Activity activity) {
        // A preview is found in two levels: first the placer views among the content's direct
        // children, then a RedrawKeyPreview inside one of them. A preview that is still attached
        // but not VISIBLE counts as none.
        final ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (!(content.getChildAt(i) instanceof DrawingPreviewPlacerView)) {
                continue;
            }
            final ViewGroup placer = (ViewGroup) content.getChildAt(i);
            for (int j = 0; j < placer.getChildCount(); j++) {
                final View child = placer.getChildAt(j);
                if (child instanceof RedrawKeyPreview && child.getVisibility() == View.VISIBLE) {
                    // Returns the text of the first visible preview's label view.
                    return ((TextView) child.findViewById(R.id.label)).getText().toString();
                }
            }
        }
        return null;
    }

    /**
     * Checks the whole long-press path: preview shown on press, panel replacing it, and only the
     * picked more key typed.
     */
    @Test
    public void pressShowsThePreviewAndLongPressTypesThePickedMoreKey() {
        // setup() takes the activity through create, start and resume, so it has a content view to
        // host the keyboard and the placer.
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // As the application does on start (once per process; tests share the class loader).
        try {
            // getInstance throws IllegalStateException until initialize has run. The singleton
            // outlives a single test, so initialize runs only when no instance exists yet.
            RedrawPreferences.getInstance();
        } catch (IllegalStateException notYet) {
            RedrawPreferences.initialize(activity.getApplicationContext());
        }
        final RedrawKeyboardView view = new RedrawKeyboardView(activity, null);
        // A fixed 1000x400 size gives the keyboard geometry, so the key positions used below are
        // defined.
        activity.setContentView(view, new ViewGroup.LayoutParams(1000, 400));
        view.setKeyboardTheme(plainTheme());
        view.setKeyboardTextSizes(new KeyboardTextSizes(40, 28, 20, 48));
        view.setKeyboardLayoutParams(new KeyboardLayoutParams.Builder()
                .setEditorInfo(new EditorInfo()).build());
        // Only press, release and code input are overridden; every other callback keeps the
        // adapter's own behaviour.
        view.setKeyboardActionListener(new KeyboardActionListener.Adapter() {
            @Override
            public void onPressKey(int code, int repeatCount, boolean isSinglePointer) {
                // Codes are logged as ints, so 'e' appears as 101 and è as 232.
                mEvents.add("press " + code);
            }

            @Override
            public void onReleaseKey(int code, boolean withSliding) {
                mEvents.add("release " + code);
            }

            @Override
            public void onCodeInput(int code, int x, int y, boolean isKeyRepeat) {
                mEvents.add("code " + code);
            }
        });
        // Runs whatever the setup calls posted to the looper before any key is looked up.
        idle(0);

        // e's more keys are 3,è,é,ê,ë,ē, shown in one row from the keyboard's left edge.
        final Key e = view.getKeyboard().getKey('e');
        // Every event uses the vertical centre of 'e', so the whole gesture stays on that key's
        // row.
        final int y = e.getY() + e.getHeight() / 2;
        final long downTime = SystemClock.uptimeMillis();
        // Down lands at the horizontal centre of 'e'.
        touch(view, downTime, MotionEvent.ACTION_DOWN, e.getX() + e.getWidth() / 2, y);
        // 100 ms into the press the preview is showing with the key's label.
        idle(100);
        assertEquals("e", shownPreview(activity));
        // At 500 ms after down the long-press panel is open and the preview is gone.
        idle(400);
        assertTrue(view.isShowingMoreKeysPanel());
        assertEquals(null, shownPreview(activity));
        // x is 1.5 key widths, the centre of the second slot from the left edge. With keys 90 px
        // wide it is 135, inside 90..180, which is è in the order 3,è,é.
        touch(view, downTime, MotionEvent.ACTION_MOVE, e.getWidth() + e.getWidth() / 2, y);
        touch(view, downTime, MotionEvent.ACTION_UP, e.getWidth() + e.getWidth() / 2, y);

        // 'e' is pressed and released but never produces a code. Only è, picked in the panel, goes
        // through press, code and release.
        assertEquals(List.of("press 101", "release 101", "press 232", "code 232", "release 232"),
                mEvents);
        // Lifting the finger both types è and closes the panel.
        assertFalse(view.isShowingMoreKeysPanel());
    }

    /**
     * Checks that a hide requested during the show animation is held back until the show finishes,
     * then runs to its end.
     */
    @Test
    public void previewScalesInAndOutAndHidesOnlyAfterItsShowAnimation() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final ViewGroup content = activity.findViewById(android.R.id.content);
        // The inflated preview is added to the content at 100x100, so it can be laid out and
        // animated.
        final RedrawKeyPreview preview = RedrawKeyPreview.inflate(activity, content);
        content.addView(preview, new ViewGroup.LayoutParams(100, 100));
        preview.setKeyboardTheme(plainTheme());
        preview.setAnimationListener(new RedrawKeyPreview.PreviewAnimationListener() {
            @Override
            public void onStartedShowAnimation(RedrawKeyPreview keyPreview) {
                mEvents.add("show");
            }

            @Override
            public void onFinishedShowAnimation(RedrawKeyPreview keyPreview) {
                mEvents.add("shown");
            }

            @Override
            public void onStartedHideAnimation(RedrawKeyPreview keyPreview) {
                mEvents.add("hide");
            }

            @Override
            public void onFinishedHideAnimation(RedrawKeyPreview keyPreview) {
                mEvents.add("hidden");
            }
        });

        // The show animation grows the preview from 0.7 to its full size.
        preview.show(true);
        // The looper has not moved since show, so the scale is still at the animation's 0.7 start
        // value.
        assertEquals(0.7f, preview.getScaleX(), 0.01f);
        // A key released while its preview still grows: the hide waits for the show to end, then
        // shrinks the preview back to 0.7.
        preview.hide(true);
        // Only "show" is logged so far: the hide has not started because the show animation is
        // still running.
        assertEquals(List.of("show"), mEvents);
        // 200 ms is enough for both animations; afterwards all four callbacks appear in order.
        idle(200);
        assertEquals(List.of("show", "shown", "hide", "hidden"), mEvents);
        // A finished hide leaves the preview at 0.7 and does not reset it to full size.
        assertEquals(0.7f, preview.getScaleX(), 0.01f);
    }
}
