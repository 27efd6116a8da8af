// Stand-in for the maker's private ad library com.dramerio.tmelib, which no registry serves.
// No ad network is reached: a native or interstitial ad is a plain placeholder view, and a
// rewarded video is ready at once and reports that it was watched when shown; after a test's own
// setVideoAvailable(false) it reports that no video is available.
package com.dramerio.tmelib;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dramerio.tmelib.internal.advertising.TMEAdsException;
import com.dramerio.tmelib.internal.advertising.reward.TMEReward;

public final class TmeAds {

    private static boolean sVideoAvailable = true;

    private TmeAds() {
    }

    /** Only tests call this. */
    public static void setVideoAvailable(boolean available) {
        sVideoAvailable = available;
    }

    public static View newPlaceholder(Context context, String location) {
        TextView view = new TextView(context);
        view.setText("Ad (" + location + ")");
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.DKGRAY);
        view.setBackgroundColor(Color.LTGRAY);
        view.setMinHeight((int) (context.getResources().getDisplayMetrics().density * 120));
        return view;
    }

    public static void loadNative(TmeNativeConfig config) {
        ViewGroup container = config.getContainer();
        if (container != null) {
            container.removeAllViews();
            container.addView(newPlaceholder(container.getContext(), config.getLocation()),
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        if (config.getCallback() != null) {
            config.getCallback().onReady();
        }
    }

    public static void loadReward(TmeRewardConfig config) {
        if (config.getCallback() == null) {
            return;
        }
        if (sVideoAvailable) {
            config.getCallback().onReady(new TMEReward(config.getCallback()));
        } else {
            config.getCallback().onFailed(new TMEAdsException("No video available"));
        }
    }

    /**
     * Shows a placeholder over the activity; a tap closes it and runs onClosed.
     */
    public static Dialog showInterstitial(Activity activity, String location, final Runnable onClosed) {
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        View view = newPlaceholder(activity, location);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.setOnDismissListener(d -> {
            if (onClosed != null) {
                onClosed.run();
            }
        });
        dialog.show();
        return dialog;
    }
}
