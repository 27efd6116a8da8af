// Stand-in for the maker's private ad library com.dramerio.tmelib, which no registry serves:
// what a watched video earned.
package com.dramerio.tmelib.internal.advertising.reward;

public class TMERewardItem {
    private final String mType;
    private final int mAmount;

    public TMERewardItem(String type, int amount) {
        mType = type;
        mAmount = amount;
    }

    public String getType() {
        return mType;
    }

    public int getAmount() {
        return mAmount;
    }
}
