package com.dramerio.redrawkeyboard.api.components;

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
        mRunning = true;
    }

    @Override
    protected void onPause() {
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
}
