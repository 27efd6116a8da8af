/*
 * Base screen that tracks its own resumed state and manages a keyboard field for trying the
 * keyboard. mRunning is set after onResume and cleared before onPause, and setForceRunning lets a
 * screen mark itself not running at once. setUpKeyboardButton must run first, because every
 * keyboard method uses the button or field it stores. mKeyboardVisible changes only in
 * showKeyboard and hideKeyboard, not when the system hides the keyboard.
 */
package com.dramerio.redrawkeyboard.api.components;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.dramerio.redrawkeyboard.cashier.CurrencyChangedListener;

/**
 * Base of the app's screens. Tracks whether the screen is running (resumed), so that a tap does
 * not start a second screen while the first is on its way; and hears coin balance changes.
 */
public abstract class BaseActivity extends AppCompatActivity implements CurrencyChangedListener {

    private boolean mRunning;

    protected abstract void hideGiftIcon();

    @Override
    protected void onResume() {
        super.onResume();
        // True only after super.onResume returns.
        mRunning = true;
    }

    @Override
    protected void onPause() {
        // Cleared before super.onPause, so nothing sees the screen as running while it pauses.
        mRunning = false;
        super.onPause();
    }

    public boolean isRunning() {
        return mRunning;
    }

    /**
     * Sets the running state ahead of the lifecycle, e.g. false as soon as another screen is
     * being started.
     */
    public void setForceRunning(boolean running) {
        mRunning = running;
    }

    // The keyboard button and the field it shows the keyboard over (set by the screens that have them)
    protected View mKeyboardButton;
    protected EditText mKeyboardInput;
    protected boolean mKeyboardVisible;

    /**
     * Keeps the screen's keyboard button and field; the button shows or hides the keyboard.
     */
    protected void setUpKeyboardButton(View button, EditText input) {
        mKeyboardButton = button;
        mKeyboardInput = input;
        // The click toggles on the recorded flag, not on the real keyboard state.
        mKeyboardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isKeyboardVisible()) {
                    hideKeyboard();
                } else {
                    showKeyboard();
                }
            }
        });
    }

    public void enableKeyboardFab() {
        // Needs setUpKeyboardButton to have run.
        mKeyboardButton.setVisibility(View.VISIBLE);
    }

    public boolean isKeyboardVisible() {
        return mKeyboardVisible;
    }

    /**
     * Shows the keyboard over a field to try it in.
     */
    public void showKeyboard() {
        mKeyboardInput.setVisibility(View.VISIBLE);
        // The field is made visible and focused first, because showSoftInput acts on the focused
        // view.
        mKeyboardInput.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mKeyboardInput, InputMethodManager.SHOW_IMPLICIT);
        mKeyboardVisible = true;
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides through the field's window token before the field is set to GONE.
        imm.hideSoftInputFromWindow(mKeyboardInput.getWindowToken(), 0);
        mKeyboardInput.clearFocus();
        mKeyboardInput.setVisibility(View.GONE);
        mKeyboardVisible = false;
    }
}
