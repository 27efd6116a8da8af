/*
 * The abstract contract the input method drives over its window's life: create the input view,
 * start and finish it for each editor, and be told when the window is shown or hidden. In between,
 * every typed code passes through onCodeInput, so codes that change the keyboard stop here, and
 * shift updates are requested after text input. Concrete subclasses decide how that state is kept.
 */
package com.android.inputmethod.keyboard;

import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.android.inputmethod.latin.suggestions.SuggestionStripView;

/**
 * What the input method asks of its keyboard switcher: the input view, the keyboard for an
 * editor, the keyboard-changing keys (shift, symbols...) and the shift state that follows the
 * text.
 */
public abstract class KeyboardSwitcher {
    public abstract View onCreateInputView();

    public abstract void onStartInputView(EditorInfo editorInfo);

    public abstract void onFinishInputView();

    /**
     * @return true if the code changes the keyboard (shift, symbols, emoji...) and was handled
     * here, so it must not reach the editor.
     */
    public abstract boolean onCodeInput(int code);

    /**
     * After text input: the shift state follows the editor's caps mode at the cursor (0 for
     * none) and drops a one-shot shift once it has been used.
     */
    public abstract void requestUpdatingShiftState(int autoCapsMode);

    public abstract SuggestionStripView getSuggestionStripView();

    /** The strip of emoji for the typed word, hidden with the neutral strip. */
    public abstract View getEmojiSuggestionStripView();

    /** The keyboard shown, whose keys gestures pass over. */
    public abstract Keyboard getKeyboard();

    public abstract void onWindowShown();

    public abstract void onWindowHidden();
}
