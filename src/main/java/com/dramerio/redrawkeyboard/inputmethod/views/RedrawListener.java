/*
 * Callbacks from the suggestion strip to whatever hosts the keyboard; the incognito bar has
 * separate show and close calls rather than one toggle.
 */
package com.dramerio.redrawkeyboard.inputmethod.views;

/**
 * What the suggestion strip asks of the input method: open the keyboard menu, and open or close
 * the incognito (encryption) bar.
 */
public interface RedrawListener {
    void onShowKeyboardMenu();

    void onShowIncognitoEncryptView();

    void onCloseIncognitoEncryptView();
}
