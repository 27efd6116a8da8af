/*
 * Forwards editing calls to the editor's InputConnection through get(), which every method calls
 * first. Without a connection, commands do nothing and queries answer null, or zero for caps mode,
 * so callers must handle those results. deleteBackward is the only method that chains several
 * connection calls. It checks the selection first, then reads up to two chars before the cursor,
 * and then either deletes text or sends a delete key.
 */
package com.android.inputmethod.latin;

import android.inputmethodservice.InputMethodService;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.InputConnection;

/**
 * The editor's connection, asked anew from the input method on every call, so that whatever
 * connection the service answers with at that moment (its own or an alternative one) is used.
 * Calls are dropped while there is no editor.
 */
public class RichInputConnection {
    private final InputMethodService mParent;

    public RichInputConnection(final InputMethodService parent) {
        mParent = parent;
    }

    /**
     * Every public method calls this once and reuses the result for all of its connection calls,
     * so a single method never spans two connections.
     */
    private InputConnection get() {
        return mParent.getCurrentInputConnection();
    }

    public boolean isConnected() {
        return get() != null;
    }

    public void commitText(final CharSequence text) {
        final InputConnection ic = get();
        if (ic != null) {
            // A new cursor position of 1 leaves the cursor just after the committed text.
            ic.commitText(text, 1);
        }
    }

    public CharSequence getTextBeforeCursor(final int n) {
        final InputConnection ic = get();
        return ic == null ? null : ic.getTextBeforeCursor(n, 0);
    }

    public CharSequence getSelectedText() {
        final InputConnection ic = get();
        return ic == null ? null : ic.getSelectedText(0);
    }

    public void deleteTextBeforeCursor(final int length) {
        final InputConnection ic = get();
        if (ic != null) {
            ic.deleteSurroundingText(length, 0);
        }
    }

    public int getCursorCapsMode(final int inputType) {
        final InputConnection ic = get();
        // Zero asks for no capitalisation, so a missing editor never turns shift on.
        return ic == null ? 0 : ic.getCursorCapsMode(inputType);
    }

    public void performEditorAction(final int actionId) {
        final InputConnection ic = get();
        if (ic != null) {
            ic.performEditorAction(actionId);
        }
    }

    public void sendKeyEvent(final KeyEvent keyEvent) {
        final InputConnection ic = get();
        if (ic != null) {
            ic.sendKeyEvent(keyEvent);
        }
    }

    /** Deletes the selection, or else the one character (code point) before the cursor. */
    public void deleteBackward() {
        final InputConnection ic = get();
        if (ic == null) {
            return;
        }
        if (!TextUtils.isEmpty(ic.getSelectedText(0))) {
            // Committing empty text replaces the selection, which removes it in a single step.
            ic.commitText("", 1);
            return;
        }
        // Two chars are enough to tell whether the last code point is a surrogate pair, such as an
        // emoji.
        final CharSequence before = ic.getTextBeforeCursor(2, 0);
        if (TextUtils.isEmpty(before)) {
            // Nothing before the cursor the connection knows of: let the editor handle a delete key.
            ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
            ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
            return;
        }
        // A high and a low surrogate before the cursor give 2, so both halves go together; a
        // single char, or two chars that are not a pair, give 1.
        final int length = before.length() == 2
                && Character.isSurrogatePair(before.charAt(0), before.charAt(1)) ? 2 : 1;
        ic.deleteSurroundingText(length, 0);
    }

    public void finishComposingText() {
        final InputConnection ic = get();
        if (ic != null) {
            ic.finishComposingText();
        }
    }
}
