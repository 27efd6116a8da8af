// Stand-in for Facebook Audience Network (com.facebook.ads), which is not rebuilt here: loading
// succeeds at once with placeholder ads, handed out in turn.
package com.facebook.ads;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class NativeAdsManager {

    public interface Listener {
        void onAdsLoaded();

        void onAdError(AdError adError);
    }

    private final Context mContext;
    private final String mPlacementId;
    private final int mCount;
    private final List<NativeAd> mAds = new ArrayList<>();
    private int mNext = 0;
    private Listener mListener;

    public NativeAdsManager(Context context, String placementId, int count) {
        mContext = context;
        mPlacementId = placementId;
        mCount = count;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    /**
     * Loads at once and never calls onAdError, unlike Audience Network, which loads over the
     * network and reports later.
     */
    public void loadAds() {
        mAds.clear();
        for (int i = 0; i < mCount; i++) {
            mAds.add(new NativeAd(mContext, mPlacementId));
        }
        if (mListener != null) {
            mListener.onAdsLoaded();
        }
    }

    public boolean isLoaded() {
        return !mAds.isEmpty();
    }

    public NativeAd nextNativeAd() {
        if (mAds.isEmpty()) {
            return null;
        }
        NativeAd ad = mAds.get(mNext % mAds.size());
        mNext++;
        return ad;
    }
}
