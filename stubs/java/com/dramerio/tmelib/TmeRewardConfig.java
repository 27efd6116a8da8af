// Stand-in for the maker's private ad library com.dramerio.tmelib, which no registry serves:
// a rewarded video request.
package com.dramerio.tmelib;

import com.dramerio.tmelib.internal.advertising.reward.TMERewardCallback;

public class TmeRewardConfig {
    private String mLocation;
    private TMERewardCallback mCallback;

    public TmeRewardConfig setLocation(String location) {
        mLocation = location;
        return this;
    }

    public TmeRewardConfig setCallback(TMERewardCallback callback) {
        mCallback = callback;
        return this;
    }

    public String getLocation() {
        return mLocation;
    }

    public TMERewardCallback getCallback() {
        return mCallback;
    }
}
