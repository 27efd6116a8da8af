// Stand-in for Facebook Audience Network (com.facebook.ads), which is not rebuilt here: a native
// ad with no content; NativeAdView renders it as a placeholder.
package com.facebook.ads;

import android.content.Context;

public class NativeAd {
    private final String mPlacementId;

    public NativeAd(Context context, String placementId) {
        mPlacementId = placementId;
    }

    public String getPlacementId() {
        return mPlacementId;
    }
}
