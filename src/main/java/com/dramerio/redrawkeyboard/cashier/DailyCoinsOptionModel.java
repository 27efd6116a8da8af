/*
 * A serializable record of the two bonus claim times, where activity is measured against the clock
 * on every call rather than stored.
 */
package com.dramerio.redrawkeyboard.cashier;

import java.io.Serializable;

/**
 * A bought daily-coins bonus: type 1 is the weekly option, type 2 the monthly one. Claiming
 * stores the purchase time; the bonus is active for 7 (weekly) or 30 (monthly) days after it.
 */
public class DailyCoinsOptionModel implements Serializable {

    public static final int WEEKLY = 1;
    public static final int MONTHLY = 2;

    /**
     * Kept long so that 30 * DAY_MS, which is 2,592,000,000, does not overflow int.
     */
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    private final int type;
    private long weeklyTime;
    private long monthlyTime;

    public DailyCoinsOptionModel(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void claimWeekly(long time) {
        weeklyTime = time;
    }

    public void claimMonthly(long time) {
        monthlyTime = time;
    }

    public boolean isWeeklyActive() {
        // A time of 0 means never claimed; claimed at t, the bonus is active until just before t +
        // 604,800,000 ms.
        return weeklyTime > 0 && System.currentTimeMillis() < weeklyTime + 7 * DAY_MS;
    }

    public boolean isMonthlyActive() {
        return monthlyTime > 0 && System.currentTimeMillis() < monthlyTime + 30 * DAY_MS;
    }
}
