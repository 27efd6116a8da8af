/*
 * Shows a full-screen splash that the back key cannot cancel. Its progress bar fills on a timer
 * while a native ad loads. A Handler reposts progressRunnable until progress reaches 100, then
 * shows the loaded text and the dismiss button. When the ad reports ready or error, speedUpLoading
 * reveals the ad area and switches the timer to the fast delay with a doubled step. On error it
 * also adds a promoted-app image.
 */
package com.dramerio.redrawkeyboard.app.main;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.utils.ContextUtils;
import com.dramerio.tmelib.TmeNativeCallback;
import com.dramerio.tmelib.TmeNativeConfig;

/**
 * Full-screen splash dialog with a loading progress bar and a native ad.
 */
public class SplashScreenDialog extends Dialog {
    private Runnable progressRunnable;
    private Handler progressHandler;
    private float progress = 0;
    /**
     * At the normal pace, 5000 / 50 gives 100 ticks of 1% each.
     */
    private int timeout = 5000;
    private int update_ms = 50;
    /**
     * Delay used once speedUpLoading sets updateFast.
     */
    private int update_ms_fast = 1;
    private boolean updateFast = false;
    /**
     * Percent added per tick, set in onCreate and doubled by speedUpLoading.
     */
    private float update_per_tick;
    private ProgressBar mProgressBar;
    private TextView mLoadingScreenText;
    private Button mDismissButton;
    private MainActivity mActivity;
    private ViewGroup mNativeView;
    private TextView mSponsoredText;

    public SplashScreenDialog(@NonNull final MainActivity activity) {
        super(activity, R.style.FullScreenDialogTheme);
        mActivity = activity;
        // The back key can't close the dialog; the dismiss button, shown at 100%, can.
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_dialog_layout);
        mLoadingScreenText = findViewById(R.id.loading_text);
        mProgressBar = findViewById(R.id.splash_progress_bar);
        mDismissButton = findViewById(R.id.btn_dismiss);
        mDismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // Integer division, e.g. 5000 / 50 = 100 ticks, so each tick adds 1.0. If update_ms
        // exceeded timeout, n would be 0 and the step infinite, which the clamp turns into an
        // immediate 100.
        int n = (timeout / update_ms);
        update_per_tick = 100.f / n;
        progressHandler = new Handler();
        progressRunnable = new Runnable() {
            @Override
            public void run() {
                progress += update_per_tick;
                // The clamp holds the bar and text at 100 when a doubled step overshoots, e.g. 99
                // + 2.
                progress = Math.min(progress, 100.f);
                mProgressBar.setProgress((int) progress);
                mLoadingScreenText.setText(
                        mActivity.getResources().getString(R.string.splash_loading_percentage,
                                (int)progress));

                // Stops reposting at 100, so the runnable ends itself. updateFast is read each
                // tick, so a speed-up takes effect from the next post.
                if (progress < 100.f) {
                    if(updateFast)
                        progressHandler.postDelayed(progressRunnable, update_ms_fast);
                    else
                        progressHandler.postDelayed(progressRunnable, update_ms);
                } else {
                    mLoadingScreenText.setText(R.string.splash_loaded);
                    mDismissButton.setVisibility(View.VISIBLE);

                }
            }
        };
        // The first tick runs on the next pass of the message loop, with no delay.
        progressHandler.post(progressRunnable);

        mNativeView = findViewById(R.id.fl_native);
        mSponsoredText = findViewById(R.id.tv_sponsored);

        // Both callbacks lead to speedUpLoading, which makes the ad container and sponsored label
        // visible.
        mActivity.loadNative(new TmeNativeConfig()
            .setContainer(mNativeView)
            .setLocation("main")
            .setCallback(new TmeNativeCallback() {
                @Override
                public void onReady() {
                    speedUpLoading(true);
                }

                @Override
                public void onError() {
                    speedUpLoading(false);
                }
            }));
    }

    private void speedUpLoading(boolean success) {
        if (mNativeView != null) {
            mNativeView.setVisibility(View.VISIBLE);
        }
        if (mSponsoredText != null) {
            mSponsoredText.setVisibility(View.VISIBLE);
        }
        // On error, a local promoted-app image fills the ad container and opens the promoted app
        // when tapped.
        if (!success) {
            ImageView sponsoredAd = new ImageView(getContext());
            sponsoredAd.setImageResource(R.drawable.promoted_launcher);
            sponsoredAd.setAdjustViewBounds(true);
            sponsoredAd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ContextUtils.openPromotedApp(getContext());
                }
            });
            sponsoredAd.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            ));
            if (mNativeView != null) {
                mNativeView.addView(sponsoredAd);
            }
        }
        // From 0%, the 1 ms delay and 2% step finish in about 50 quick ticks instead of 100 ticks
        // at 50 ms.
        updateFast = true;
        update_per_tick *= 2.f;
    }
}
