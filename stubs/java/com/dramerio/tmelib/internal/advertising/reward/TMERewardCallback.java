// Stand-in for the maker's private ad library com.dramerio.tmelib, which no registry serves.
package com.dramerio.tmelib.internal.advertising.reward;

import com.dramerio.tmelib.internal.advertising.TMEAdsException;

public interface TMERewardCallback {
    void onRewarded(TMERewardItem reward);

    void onReady(TMEReward tmeReward);

    void onFailed(TMEAdsException e);

    void onProviderFailed(String providerName, TMEAdsException e);

    void onVideoStarted(TMEReward tmeReward);

    void onVideoAdClosed(TMEReward tmeReward);
}
