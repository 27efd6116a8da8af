/*
 * The cashier adapter calls this from the watch-video row's tap handler.
 */
package com.dramerio.redrawkeyboard.app.main.purchase;

/**
 * Told when the user taps the watch-video item of the cashier.
 */
public interface CashierCallback {
    void onVideoRewardCallback();
}
