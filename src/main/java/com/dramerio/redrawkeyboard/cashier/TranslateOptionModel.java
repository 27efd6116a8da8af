/*
 * A serializable record of translate option claim times; only the lifetime claim is read back
 * here.
 */
package com.dramerio.redrawkeyboard.cashier;

import java.io.Serializable;

/**
 * The bought translate option: 30 days, 90 days or lifetime, each from its purchase time.
 */
public class TranslateOptionModel implements Serializable {

    private long days30Time;
    private long days90Time;
    private long lifetimeTime;

    public void claim30Days(long time) {
        days30Time = time;
    }

    public void claim90Days(long time) {
        days90Time = time;
    }

    public void claimLifetime(long time) {
        lifetimeTime = time;
    }

    public boolean isLifetimeActive() {
        // Any positive claim time counts, and no expiry is checked.
        return lifetimeTime > 0;
    }
}
