/*
 * Robolectric tests that drive the keyboard views with synthetic touches and check what reaches a
 * recording KeyboardActionListener, plus the geometry and contents of the keyboards a
 * KeyboardLayoutSet builds. Each listener callback appends a short string to mEvents. A test then
 * compares the whole ordered sequence or, through codes(), only the typed codes and text. touch
 * creates MotionEvents that share the down time of the last ACTION_DOWN, and idle advances the
 * main looper so the view's timers for key repeat, long press and gesture tracking fire.
 */
package com.android.inputmethod.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import com.android.inputmethod.keyboard.internal.KeyboardIconsSet;
import com.android.inputmethod.latin.common.Constants;
import com.android.inputmethod.latin.common.InputPointers;
import com.dramerio.redrawkeyboard.inputmethod.views.main.KeyboardLayoutParams;
import com.dramerio.redrawkeyboard.inputmethod.views.main.RedrawNumbersView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Touches on the keyboard views reach the KeyboardActionListener as the input logic expects. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KeyboardTouchTest {
    /**
     * Every keyboard here is built at 1000 by 400 px; with four rows, each key is 100 px tall.
     */
    private static final int WIDTH = 1000;
    private static final int HEIGHT = 400;

    private final List<String> mEvents = new ArrayList<>();
    /**
     * Only the callbacks overridden here are recorded; the repeat flag and the end-batch pointer
     * count are folded into the strings that the assertions compare.
     */
    private final KeyboardActionListener mRecorder = new KeyboardActionListener.Adapter() {
        @Override
        public void onPressKey(int code, int repeatCount, boolean isSinglePointer) {
            mEvents.add("press " + code);
        }

        @Override
        public void onReleaseKey(int code, boolean withSliding) {
            mEvents.add("release " + code);
        }

        @Override
        public void onCodeInput(int code, int x, int y, boolean isKeyRepeat) {
            mEvents.add("code " + code + (isKeyRepeat ? " repeat" : ""));
        }

        @Override
        public void onTextInput(String text) {
            mEvents.add("text " + text);
        }

        @Override
        public void onStartBatchInput() {
            mEvents.add("start batch");
        }

        @Override
        public void onUpdateBatchInput(InputPointers pointers) {
            mEvents.add("update batch");
        }

        @Override
        public void onEndBatchInput(InputPointers pointers) {
            // Records the number of pointers in the stroke, which the gesture test requires to
            // exceed 10.
            mEvents.add("end batch " + pointers.getPointerSize());
        }
    };
    private Activity mActivity;
    /**
     * Shared by touch: set on ACTION_DOWN and reused for later events, so a MOVE or UP joins a
     * stroke only when a DOWN came first.
     */
    private long mDownTime;

    @Before
    public void setUp() {
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static void layout(final View view, final int width, final int height) {
        // EXACTLY specs force the given size whatever the view asks for, so key geometry is
        // predictable.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    private static void idle(final long ms) {
        // Runs the main-looper tasks due within the next ms milliseconds and moves the clock
        // forward, so delayed messages such as key-repeat timers fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private KeyboardLayoutSet layoutSet(final EditorInfo editorInfo) {
        // Keyboards are sized from the fixed geometry rather than from the screen, so the layout
        // assertions do not depend on the device.
        return new KeyboardLayoutSet.Builder(mActivity, editorInfo)
                .setKeyboardGeometry(WIDTH, HEIGHT).build();
    }

    /** The alphabet on a MainKeyboardView, as RedrawKeyboardView sets it up. */
    private MainKeyboardView alphabetView() {
        final MainKeyboardView view = new MainKeyboardView(mActivity, null);
        mActivity.setContentView(view);
        layout(view, WIDTH, HEIGHT);
        view.setKeyboard(layoutSet(new EditorInfo()).getKeyboard(KeyboardId.ELEMENT_ALPHABET));
        view.setKeyboardActionListener(mRecorder);
        return view;
    }

    private void touch(final View view, final int action, final int x, final int y) {
        final long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) {
            mDownTime = now;
        }
        // Meta state 0 means no modifier keys; dispatchTouchEvent is the same entry point a real
        // touch uses.
        final MotionEvent event = MotionEvent.obtain(mDownTime, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private void touch(final View view, final int action, final Key key) {
        // Aims at the key's centre, away from neighbour borders: a key at x 100, width 100, y 0,
        // height 100 is touched at (150, 50).
        touch(view, action, key.getX() + key.getWidth() / 2, key.getY() + key.getHeight() / 2);
    }

    private void tap(final View view, final Key key) {
        touch(view, MotionEvent.ACTION_DOWN, key);
        // The 50 ms pause lets queued work run between down and up; the delete test shows that
        // such a tap types once rather than repeating.
        idle(50);
        touch(view, MotionEvent.ACTION_UP, key);
    }

    @Test
    public void tapOnLetterTypesItsCodeBetweenPressAndRelease() {
        final MainKeyboardView view = alphabetView();
        // 113 is the char value of 'q'; the code arrives only after the press and before the
        // release.
        tap(view, view.getKeyboard().getKey('q'));
        assertEquals(List.of("press 113", "code 113", "release 113"), mEvents);
    }

    @Test
    public void functionalKeysCarryTheirCodes() {
        final MainKeyboardView view = alphabetView();
        final Keyboard keyboard = view.getKeyboard();
        // Each functional key is looked up by its code constant, and the expected list pins those
        // constants to -2, -4, 32, 10 and -10 as they reach the listener.
        tap(view, keyboard.getKey(Constants.CODE_SHIFT));
        tap(view, keyboard.getKey(Constants.CODE_SWITCH_ALPHA_SYMBOL));
        tap(view, keyboard.getKey(Constants.CODE_SPACE));
        tap(view, keyboard.getKey(Constants.CODE_ENTER));
        tap(view, keyboard.getKey(Constants.CODE_EMOJI));
        assertEquals(List.of("code -2", "code -4", "code 32", "code 10", "code -10"),
                codes());
    }

    /**
     * Filters mEvents down to what would be typed, dropping press, release and batch entries.
     */
    private List<String> codes() {
        final List<String> codes = new ArrayList<>();
        for (final String event : mEvents) {
            if (event.startsWith("code") || event.startsWith("text")) {
                codes.add(event);
            }
        }
        return codes;
    }

    @Test
    public void heldDeleteRepeatsAndIsNotTypedAgainOnRelease() {
        final MainKeyboardView view = alphabetView();
        final Key delete = view.getKeyboard().getKey(Constants.CODE_DELETE);
        touch(view, MotionEvent.ACTION_DOWN, delete);
        // A 520 ms hold yields exactly three repeats with the view's current repeat timings;
        // changing those delays changes the expected list.
        idle(520);
        touch(view, MotionEvent.ACTION_UP, delete);
        // Idling after the release lets any repeat still scheduled fire, so the assertion also
        // proves that repeating stops and the release types nothing extra.
        idle(200);
        assertEquals(List.of("code -6 repeat", "code -6 repeat", "code -6 repeat"), codes());
        // A short tap types it once.
        mEvents.clear();
        tap(view, delete);
        assertEquals(List.of("code -6"), codes());
    }

    @Test
    public void longPressOnShiftLocksInsteadOfShifting() {
        final MainKeyboardView view = alphabetView();
        final Key shift = view.getKeyboard().getKey(Constants.CODE_SHIFT);
        touch(view, MotionEvent.ACTION_DOWN, shift);
        // The 1300 ms hold passes shift's long-press time; between the usual press and release,
        // the listener then gets code -3 instead of the shift code -2.
        idle(1300);
        touch(view, MotionEvent.ACTION_UP, shift);
        assertEquals(List.of("press -2", "code -3", "release -2"), mEvents);
    }

    @Test
    public void slideOffAKeyTypesTheKeyReleasedOn() {
        final MainKeyboardView view = alphabetView();
        final Keyboard keyboard = view.getKeyboard();
        final Key a = keyboard.getKey('a');
        final Key s = keyboard.getKey('s');
        touch(view, MotionEvent.ACTION_DOWN, a);
        idle(100);
        // A single MOVE lands on 's'; with gestures off, the press on 'a' ends, one on 's' starts,
        // and only the key under the lift is typed.
        touch(view, MotionEvent.ACTION_MOVE, s);
        touch(view, MotionEvent.ACTION_UP, s);
        // Gestures are off: the slide is not a gesture.
        assertEquals(List.of("press 97", "release 97", "press 115", "code 115", "release 115"),
                mEvents);
    }

    @Test
    public void gestureOverLettersIsBatchInputOnlyWhenEnabled() {
        final MainKeyboardView view = alphabetView();
        // Gesture handling is off by default, as the slide test shows, so it is switched on before
        // the stroke.
        view.setGestureHandlingEnabledByUser(true, true, false);
        final Keyboard keyboard = view.getKeyboard();
        final Key q = keyboard.getKey('q');
        final Key p = keyboard.getKey('p');
        // The stroke keeps the vertical centre of the q row throughout, so it crosses that row's
        // letters.
        final int y = q.getY() + q.getHeight() / 2;
        touch(view, MotionEvent.ACTION_DOWN, q);
        // Steps of 40 px with 20 ms between them give the tracker a timed stroke; starting at x 50
        // with p.getX() at 900, moves go to 50, 90, …, 890, which is 22 in all.
        for (int x = q.getX() + q.getWidth() / 2; x <= p.getX(); x += 40) {
            idle(20);
            touch(view, MotionEvent.ACTION_MOVE, x, y);
        }
        touch(view, MotionEvent.ACTION_UP, p);
        assertTrue(mEvents.toString(), mEvents.contains("start batch"));
        assertTrue(mEvents.toString(), mEvents.contains("update batch"));
        // The final event must be the batch end, and a pointer count above 10 shows the moves were
        // collected into the stroke.
        final String end = mEvents.get(mEvents.size() - 1);
        assertTrue(end, end.startsWith("end batch ")
                && Integer.parseInt(end.substring("end batch ".length())) > 10);
        // A recognised gesture produces no code or text events at all.
        assertTrue(codes().isEmpty());

        // Not on the symbols keyboard.
        mEvents.clear();
        // The view and its gesture setting are reused, so only the keyboard differs from the
        // stroke above.
        view.setKeyboard(layoutSet(new EditorInfo()).getKeyboard(KeyboardId.ELEMENT_SYMBOLS));
        final Key one = view.getKeyboard().getKey('1');
        touch(view, MotionEvent.ACTION_DOWN, one);
        // The stroke reuses the alphabet's row y and stops at the alphabet's 'p' x; both still lie
        // inside this keyboard's 1000 by 400 area.
        for (int x = one.getX() + one.getWidth() / 2; x <= p.getX(); x += 40) {
            idle(20);
            touch(view, MotionEvent.ACTION_MOVE, x, y);
        }
        touch(view, MotionEvent.ACTION_UP, view.getKeyboard().getKey('0'));
        assertFalse(mEvents.contains("start batch"));
        // On the symbols keyboard the stroke behaves as a slide: only '0', the key under the lift,
        // is typed, with code 48.
        assertEquals(List.of("code 48"), codes());
    }

    @Test
    public void numbersRowTypesItsDigits() {
        final RedrawNumbersView view = new RedrawNumbersView(mActivity, null);
        mActivity.setContentView(view, new ViewGroup.LayoutParams(WIDTH, 100));
        view.setKeyboardLayoutParams(new KeyboardLayoutParams.Builder()
                .setEditorInfo(new EditorInfo()).build());
        // The layout set is built once the view has its size.
        idle(0);
        view.setKeyPreviewPopupEnabled(false, 0);
        view.setKeyboardActionListener(mRecorder);
        final Keyboard keyboard = view.getKeyboard();
        // Reads mId.mElementId directly to confirm that the view chose the numbers-row element
        // rather than a fallback.
        assertEquals(KeyboardId.ELEMENT_NUMBERS_ROW, keyboard.mId.mElementId);
        final StringBuilder labels = new StringBuilder();
        // The check relies on getSortedKeys running left to right here, so the joined labels spell
        // the digits in key order.
        for (final Key key : keyboard.getSortedKeys()) {
            labels.append(key.getLabel());
        }
        assertEquals("1234567890", labels.toString());
        tap(view, keyboard.getKey('5'));
        // 53 is the char value of '5'; the press, code, release pattern matches that of a letter.
        assertEquals(List.of("press 53", "code 53", "release 53"), mEvents);
    }

    @Test
    public void layoutsFillTheWidthInRowsOfEqualHeight() {
        final KeyboardLayoutSet set = layoutSet(new EditorInfo());
        // The checks rely on sorted order running row by row, left to right.
        for (final int element : new int[] {KeyboardId.ELEMENT_ALPHABET,
                KeyboardId.ELEMENT_SYMBOLS, KeyboardId.ELEMENT_SYMBOLS_SHIFTED}) {
            final Keyboard keyboard = set.getKeyboard(element);
            int rowY = -1;
            int rowRight = 0;
            int rows = 0;
            for (final Key key : keyboard.getSortedKeys()) {
                // A change of y starts a new row: the previous row must have ended exactly at
                // WIDTH, and the new row starts at x 0 with height 400 / 4 = 100.
                if (key.getY() != rowY) {
                    assertTrue(rowY < 0 || rowRight == WIDTH);
                    assertEquals(0, key.getX());
                    assertEquals(HEIGHT / 4, key.getHeight());
                    rowY = key.getY();
                    rows++;
                } else {
                    // Within a row, each key starts exactly where the previous one ended, so there
                    // are no gaps or overlaps.
                    assertEquals(rowRight, key.getX());
                }
                rowRight = key.getX() + key.getWidth();
            }
            // Closes the last row, which the loop never checks on its own.
            assertEquals(WIDTH, rowRight);
            assertEquals(4, rows);
        }
    }

    @Test
    public void shiftStatesSymbolsAndEditorsShapeTheKeys() {
        final EditorInfo email = new EditorInfo();
        // An e-mail text field with a search action, so both the key set and the enter key change.
        email.inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
        email.imeOptions = EditorInfo.IME_ACTION_SEARCH;
        final KeyboardLayoutSet set = layoutSet(email);

        final Keyboard alphabet = set.getKeyboard(KeyboardId.ELEMENT_ALPHABET);
        assertEquals(KeyboardIconsSet.getIconId("shift_key"),
                alphabet.getKey(Constants.CODE_SHIFT).getIconId());
        assertEquals(KeyboardIconsSet.getIconId("search_key"),
                alphabet.getKey(Constants.CODE_ENTER).getIconId());
        // The e-mail popup is anchored on '@', which takes the comma's place.
        assertEquals("@", alphabet.getKey('@').getLabel());
        assertEquals(null, alphabet.getKey(','));
        assertEquals("3", alphabet.getKey('e').getMoreKeys()[0].mLabel);

        final Keyboard locked = set.getKeyboard(KeyboardId.ELEMENT_ALPHABET_SHIFT_LOCKED);
        assertEquals(KeyboardId.ELEMENT_ALPHABET_SHIFT_LOCKED, locked.mId.mElementId);
        assertEquals("Q", locked.getKey('Q').getLabel());
        assertEquals("É", locked.getKey('E').getMoreKeys()[2].mLabel);
        assertEquals(KeyboardIconsSet.getIconId("shift_key_shifted"),
                locked.getKey(Constants.CODE_SHIFT).getIconId());

        // The literal "=\\<" is three characters with a single backslash.
        assertEquals("=\\<", set.getKeyboard(KeyboardId.ELEMENT_SYMBOLS)
                .getKey(Constants.CODE_SYMBOL_SHIFT).getLabel());
        assertEquals("\\", set.getKeyboard(KeyboardId.ELEMENT_SYMBOLS_SHIFTED)
                .getKey('\\').getLabel());
        // An unknown element gives the alphabet, and says so.
        assertEquals(KeyboardId.ELEMENT_ALPHABET, set.getKeyboard(99).mId.mElementId);
    }
}
