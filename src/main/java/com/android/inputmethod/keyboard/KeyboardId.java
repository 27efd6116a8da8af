/*
 * An immutable tag telling which element of a layout set a keyboard is, for which editor, and at
 * what size. Its element id decides which XML KeyboardLayoutSet loads and, through
 * isAlphabetShifted, whether letters are upper-cased. imeAction picks the enter key's icon.
 */
package com.android.inputmethod.keyboard;

import android.view.inputmethod.EditorInfo;

/**
 * Which keyboard of a layout set this is. The element ids are those the views and the switcher
 * pass to KeyboardLayoutSet.getKeyboard(int).
 */
public final class KeyboardId {
    public static final int ELEMENT_ALPHABET = 0;
    /** Shifted by the user (shift key pressed once). */
    public static final int ELEMENT_ALPHABET_MANUAL_SHIFTED = 1;
    /** Shifted by auto-capitalization. */
    public static final int ELEMENT_ALPHABET_AUTOMATIC_SHIFTED = 2;
    /** Shift locked (caps lock). */
    public static final int ELEMENT_ALPHABET_SHIFT_LOCKED = 3;
    /** Shift locked, with shift held down. */
    public static final int ELEMENT_ALPHABET_SHIFT_LOCK_SHIFTED = 4;
    public static final int ELEMENT_SYMBOLS = 5;
    public static final int ELEMENT_SYMBOLS_SHIFTED = 6;
    /** The row of digits above the keyboard (RedrawNumbersView). */
    public static final int ELEMENT_NUMBERS_ROW = 27;

    public final int mElementId;
    public final EditorInfo mEditorInfo;
    public final int mWidth;
    public final int mHeight;

    public KeyboardId(final int elementId, final EditorInfo editorInfo, final int width,
            final int height) {
        mElementId = elementId;
        mEditorInfo = editorInfo;
        mWidth = width;
        mHeight = height;
    }

    public boolean isAlphabetKeyboard() {
        // Relies on the alphabet ids being the contiguous run 0 to 4; the symbols (5, 6) and the
        // numbers row (27) fall outside it.
        return mElementId >= ELEMENT_ALPHABET && mElementId <= ELEMENT_ALPHABET_SHIFT_LOCK_SHIFTED;
    }

    /** Letters show in upper case: every alphabet state but the plain one. */
    public boolean isAlphabetShifted() {
        return isAlphabetKeyboard() && mElementId != ELEMENT_ALPHABET;
    }

    public boolean isAlphabetShiftLocked() {
        return mElementId == ELEMENT_ALPHABET_SHIFT_LOCKED
                || mElementId == ELEMENT_ALPHABET_SHIFT_LOCK_SHIFTED;
    }

    /** The editor's action (EditorInfo.IME_ACTION_*), or IME_ACTION_NONE without one. */
    public int imeAction() {
        // A null editor and the no-enter-action flag both give IME_ACTION_NONE, which leaves the
        // enter key with its plain icon.
        if (mEditorInfo == null
                || (mEditorInfo.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0) {
            return EditorInfo.IME_ACTION_NONE;
        }
        // The mask strips the flag bits, so imeOptions of IME_ACTION_SEARCH combined with other
        // flags yields IME_ACTION_SEARCH.
        return mEditorInfo.imeOptions & EditorInfo.IME_MASK_ACTION;
    }

    @Override
    public String toString() {
        return "KeyboardId{element=" + mElementId + " " + mWidth + "x" + mHeight + "}";
    }
}
