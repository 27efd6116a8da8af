/*
 * Callback for the suggestion strip's menu button; MenuControllerComponent implements it and fills
 * the menu's pages when it is called.
 */
package com.dramerio.redrawkeyboard.inputmethod.components;

/**
 * Told when the strip's menu button has asked for the keyboard menu.
 */
public interface DisplayKeyboardMenuListener {
    void onLoadKeyboardMenu();
}
