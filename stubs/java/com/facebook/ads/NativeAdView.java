// Stand-in for Facebook Audience Network (com.facebook.ads), which is not rebuilt here: renders a
// native ad as a plain placeholder of the requested height.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class NativeAdView {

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

    public static View render(Context context, NativeAd nativeAd, Type type) {
        TextView view = new TextView(context);
        view.setText("Ad");
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.DKGRAY);
        view.setBackgroundColor(Color.LTGRAY);
        view.setHeight((int) (type.getHeight() * context.getResources().getDisplayMetrics().density));
        return view;
    }
}
