package com.dramerio.redrawkeyboard.inputmethod.views;

/**
 * What the keyboard's own views ask of the input method: open the menu, the translate and the
 * incognito (encryption) views, and close them again.
 */
public interface RedrawListener {
    void onShowKeyboardMenu();

    boolean onShowTranslateKeyboard();

    void onShowTranslateLanguagesKeyboard();

    void onShowTranslateNotActiveKeyboard();

    void onShowIncognitoEncryptView();

    void onCloseIncognitoEncryptView();

    void onShowIncognitoDecryptedView();

    void onCloseIncognitoDecryptedView();
}
