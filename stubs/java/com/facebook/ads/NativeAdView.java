// Stand-in for Facebook Audience Network (com.facebook.ads), which is not rebuilt here: renders a
// native ad as a plain placeholder of the requested height.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class NativeAdView extends TextView {

    public enum Type {
        HEIGHT_300(300);

        private final int mHeightDp;

        Type(int heightDp) {
            mHeightDp = heightDp;
        }

        public int getHeight() {
            return mHeightDp;
        }
    }

    private NativeAdView(Context context, Type type) {
        super(context);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.DKGRAY);
        setBackgroundColor(Color.LTGRAY);
        setHeight((int) (type.getHeight() * context.getResources().getDisplayMetrics().density));
    }

    /**
     * Ignores nativeAd and shows the text "Ad"; Audience Network renders the ad's own content.
     */
    public static NativeAdView render(Context context, NativeAd nativeAd, Type type) {
        return new NativeAdView(context, type);
    }
}
