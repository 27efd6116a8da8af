// Stand-in for the maker's private ad library com.dramerio.tmelib, which no registry serves:
// a loaded rewarded video. No video plays; show() reports it started, was watched to the end
// (the reward) and was closed.
package com.dramerio.tmelib.internal.advertising.reward;

public class TMEReward {
    private final TMERewardCallback mCallback;

    public TMEReward(TMERewardCallback callback) {
        mCallback = callback;
    }

    public void show() {
        mCallback.onVideoStarted(this);
        mCallback.onRewarded(new TMERewardItem("video", 1));
        mCallback.onVideoAdClosed(this);
    }
}
