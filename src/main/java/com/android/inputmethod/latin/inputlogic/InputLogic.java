/*
 * Turns each key code or committed string into editor edits on one RichInputConnection, which this
 * class owns and exposes. onCodeInput sends a code to the delete, enter, space or character
 * handler and only then records it, so each handler sees the previous key in mLastCode.
 * handleSpace also keeps the time of the last plain space. These two fields drive the double-space
 * period and the space after a comma, and startInput clears them whenever a new field begins. The
 * word helpers read up to LOOK_BACK_LENGTH characters before the cursor.
 */
package com.android.inputmethod.latin.inputlogic;

import android.os.SystemClock;
import android.text.InputType;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;

import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.RichInputConnection;
import com.android.inputmethod.latin.common.Constants;
import com.android.inputmethod.latin.settings.SettingsValues;

/**
 * Turns key codes into edits of the editor, through {@link #mConnection}.
 */
public class InputLogic {
    /** Two spaces within this time make a period (when the setting is on). */
    private static final long DOUBLE_SPACE_PERIOD_TIMEOUT_MS = 1100;
    /**
     * How many characters before the cursor getWordBeforeCursor looks at; a longer word comes back
     * cut to its last 48 characters.
     */
    private static final int LOOK_BACK_LENGTH = 48;

    public final RichInputConnection mConnection;

    /**
     * Code of the previous key. It is 0 after startInput and after onTextInput, so a committed
     * string never counts as a space or a comma for the next key.
     */
    private int mLastCode;
    /**
     * Uptime in ms of the last plain space; reset to 0 once a period is made, on restart, and
     * after a replaced word.
     */
    private long mLastSpaceTime;

    public InputLogic(final LatinIME latinIME) {
        mConnection = new RichInputConnection(latinIME);
    }

    /**
     * Clears the key history, so the double-space and comma rules never span two fields.
     */
    public void startInput() {
        mLastCode = 0;
        mLastSpaceTime = 0;
    }

    /** Closes any composing text on the connection before it goes away. */
    public void endInputConnection() {
        // Composing text is finished before the state is cleared, so the text being composed stays
        // in the field.
        mConnection.finishComposingText();
        startInput();
    }

    public void onCodeInput(final int code, final SettingsValues settingsValues,
                            final EditorInfo editorInfo) {
        // Delete, enter and space are matched by value before the code > 0 test. Any other code of
        // 0 or below edits nothing but is still recorded in mLastCode.
        if (code == Constants.CODE_DELETE) {
            mConnection.deleteBackward();
        } else if (code == Constants.CODE_ENTER) {
            handleEnter(editorInfo);
        } else if (code == Constants.CODE_SPACE) {
            handleSpace(settingsValues);
        } else if (code > 0) {
            handleCharacter(code, settingsValues);
        }
        // Recorded after the handler runs, so handleSpace and handleCharacter compare against the
        // key before this one.
        mLastCode = code;
    }

    public void onTextInput(final String text) {
        mConnection.commitText(text);
        mLastCode = 0;
    }

    private void handleEnter(final EditorInfo editorInfo) {
        // A null EditorInfo counts as no options and falls through to a plain newline.
        final int imeOptions = editorInfo == null ? 0 : editorInfo.imeOptions;
        final int action = imeOptions & EditorInfo.IME_MASK_ACTION;
        // An action in imeOptions wins unless the field sets IME_FLAG_NO_ENTER_ACTION or the
        // action is NONE or UNSPECIFIED; e.g. IME_ACTION_SEARCH without the flag runs search
        // instead of inserting a newline. Otherwise a custom action label with a non-zero id runs
        // that id.
        if ((imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) == 0
                && action != EditorInfo.IME_ACTION_NONE
                && action != EditorInfo.IME_ACTION_UNSPECIFIED) {
            mConnection.performEditorAction(action);
        } else if (editorInfo != null && editorInfo.actionLabel != null
                && editorInfo.actionId != 0) {
            mConnection.performEditorAction(editorInfo.actionId);
        } else {
            mConnection.commitText("\n");
        }
    }

    private void handleSpace(final SettingsValues settingsValues) {
        final long now = SystemClock.uptimeMillis();
        // Example: typing "hi" then a space commits "hi " and records the time. A second space 300
        // ms later reads "i " before the cursor, deletes that space and commits ". ", giving "hi.
        // ". After a non-letter such as ")", the second space stays a space.
        if (settingsValues.mUseDoubleSpacePeriod && mLastCode == Constants.CODE_SPACE
                && now - mLastSpaceTime < DOUBLE_SPACE_PERIOD_TIMEOUT_MS) {
            final CharSequence before = mConnection.getTextBeforeCursor(2);
            if (before != null && before.length() == 2 && before.charAt(1) == ' '
                    && Character.isLetterOrDigit(before.charAt(0))) {
                mConnection.deleteTextBeforeCursor(1);
                mConnection.commitText(". ");
                // A third space is a plain space again.
                mLastSpaceTime = 0;
                return;
            }
        }
        mConnection.commitText(" ");
        mLastSpaceTime = now;
    }

    private void handleCharacter(final int code, final SettingsValues settingsValues) {
        // With the setting on, a letter typed straight after a comma key gets a space first: ",a"
        // becomes ", a". Digits and symbols after the comma do not.
        if (settingsValues.mSpaceAfterComma && mLastCode == Constants.CODE_COMMA
                && Character.isLetter(code)) {
            mConnection.commitText(" ");
        }
        // Character.toChars gives two chars for a code point above U+FFFF, so such a key is
        // committed as one surrogate pair.
        mConnection.commitText(new String(Character.toChars(code)));
    }

    /**
     * The caps mode the editor asks for at the cursor (its TYPE_TEXT_FLAG_CAP_* flags), or 0 when
     * auto-capitalisation is off.
     */
    public int getCursorCapsMode(final SettingsValues settingsValues, final EditorInfo editorInfo) {
        if (!settingsValues.mAutoCap || editorInfo == null) {
            return 0;
        }
        // Only the three capitalisation flags of inputType are passed on; with none set, the
        // connection is not asked at all.
        final int reqModes = editorInfo.inputType & (InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
                | InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        return reqModes == 0 ? 0 : mConnection.getCursorCapsMode(reqModes);
    }

    /** The letters (and apostrophes) just before the cursor: the word being typed. */
    public String getWordBeforeCursor() {
        final CharSequence before = mConnection.getTextBeforeCursor(LOOK_BACK_LENGTH);
        if (TextUtils.isEmpty(before)) {
            return "";
        }
        // Scans back from the end while chars are letters or apostrophes; e.g. "say don't" gives
        // "don't" and "x2b" gives "b". Character.isLetter on a single char is false for surrogate
        // halves, so the scan stops at a letter outside the BMP.
        int start = before.length();
        while (start > 0) {
            final char c = before.charAt(start - 1);
            if (!Character.isLetter(c) && c != '\'') {
                break;
            }
            start--;
        }
        return before.subSequence(start, before.length()).toString();
    }

    /** Replaces the word before the cursor with the given one, followed by a space. */
    public void replaceWordBeforeCursor(final String word) {
        // The word is measured before deleting. When the cursor follows a space or punctuation,
        // nothing is deleted and the new word is just inserted.
        final String typed = getWordBeforeCursor();
        if (!typed.isEmpty()) {
            mConnection.deleteTextBeforeCursor(typed.length());
        }
        mConnection.commitText(word + " ");
        // Marks the trailing space as a space key with no recorded time, so a following space is
        // timed against 0, not against this commit, and the comma rule cannot fire.
        mLastCode = Constants.CODE_SPACE;
        mLastSpaceTime = 0;
    }
}
