/*
 * Immutable input events that can only be made through the two static factories, since the
 * constructor is private. A keypress carries a code point and/or key code, the touch position and
 * a repeat flag. A generated-text event carries only its text and fills every other field with the
 * NOT_A_* markers. Consumers branch on mEventType and isFunctionalKeyEvent.
 */
package com.android.inputmethod.event;

import android.view.KeyEvent;

import com.android.inputmethod.latin.common.Constants;

/**
 * One input event handed to LatinIME.onEvent: a software key press (code point or functional
 * code, with where it was touched) or a hardware key (its android.view.KeyEvent key code).
 */
public class Event {
    /** A key of the on-screen keyboard: mCodePoint or mKeyCode is set. */
    public static final int EVENT_TYPE_INPUT_KEYPRESS = 1;
    /** A text of several code points, e.g. a more key with output text. */
    public static final int EVENT_TYPE_SOFTWARE_GENERATED_STRING = 2;

    /** The key codes used here are android.view.KeyEvent's. */
    public static final int KEYCODE_DEL = KeyEvent.KEYCODE_DEL;
    public static final int KEYCODE_ENTER = KeyEvent.KEYCODE_ENTER;
    /**
     * Marks a keypress with no KeyEvent counterpart, and every text event.
     */
    public static final int NOT_A_KEY_CODE = KeyEvent.KEYCODE_UNKNOWN;

    public final int mEventType;
    public final int mCodePoint;
    public final int mKeyCode;
    public final int mX;
    public final int mY;
    public final boolean mIsKeyRepeat;
    /**
     * Null for keypress events; only text events set it.
     */
    public final CharSequence mText;

    private Event(final int type, final int codePoint, final int keyCode, final int x, final int y,
            final boolean isKeyRepeat, final CharSequence text) {
        mEventType = type;
        mCodePoint = codePoint;
        mKeyCode = keyCode;
        mX = x;
        mY = y;
        mIsKeyRepeat = isKeyRepeat;
        mText = text;
    }

    /** A key of the soft keyboard; keyCode is NOT_A_KEY_CODE unless it maps to a KeyEvent key. */
    public static Event createSoftwareKeypressEvent(final int codePoint, final int keyCode,
            final int x, final int y, final boolean isKeyRepeat) {
        return new Event(EVENT_TYPE_INPUT_KEYPRESS, codePoint, keyCode, x, y, isKeyRepeat, null);
    }

    public static Event createSoftwareTextEvent(final CharSequence text) {
        return new Event(EVENT_TYPE_SOFTWARE_GENERATED_STRING, Constants.NOT_A_CODE,
                NOT_A_KEY_CODE, Constants.NOT_A_COORDINATE, Constants.NOT_A_COORDINATE, false, text);
    }

    public boolean isFunctionalKeyEvent() {
        // Functional keys use negative codes, so a keypress with a code such as -5 counts as
        // functional while 'a' (97) does not; a text event is never functional, whatever value
        // NOT_A_CODE has.
        return mEventType == EVENT_TYPE_INPUT_KEYPRESS && mCodePoint < 0;
    }
}
