/*
 * Shows a full-screen, non-cancelable dialog that animates a progress bar and percentage text from
 * 0 to 100, then asks MainActivity to close it. A runnable on a Handler adds a fixed step on each
 * run and reposts itself until progress reaches 100.
 */
package com.dramerio.redrawkeyboard.app.main;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dramerio.redrawkeyboard.R;

public class LoadingCustomThemeDialog extends Dialog {
    private ProgressBar mProgressBar;
    private TextView mLoadingScreenText;
    private float progress = 0;
    private float update_per_tick;
    float ticks;
    private MainActivity mActivity;
    Handler progressHandler;
    Runnable progressRunnable;

    /**
     * With 200 and 50, ticks is 4 and each run adds 25. The runs show 25, 50, 75 and 100, and the
     * fourth calls closeLoading after 150 ms of delays.
     */
    int timeout = 200/*time in millis*/, update_ms = 50, update_ms_fast = 1;
    private boolean updateFast = false;

    public LoadingCustomThemeDialog(MainActivity activity) {
        super(activity, R.style.FullScreenDialogTheme);
        mActivity = activity;
        setCancelable(false);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_theme_loading_dialog);

        mLoadingScreenText = findViewById(R.id.loading_text);
        mProgressBar = findViewById(R.id.splash_progress_bar);

        // This is integer division, so a timeout that isn't a multiple of update_ms rounds the
        // tick count down. A timeout below update_ms gives 0 ticks and an infinite step, which
        // ends the dialog on the first run.
        ticks = (timeout / update_ms);
        update_per_tick = 100f / ticks;
        // Created in onCreate, so the Handler binds to the looper of the thread creating the
        // dialog, and the runnable updates views on that thread.
        progressHandler = new Handler();

        progressRunnable = new Runnable() {
            @Override
            public void run() {
                progress += update_per_tick;

                mProgressBar.setProgress((int) progress);
                mLoadingScreenText.setText(mActivity.getResources().getString(R.string.cutom_theme_loading_percentage, (int)progress));

                if(progress < 100){
                    // When updateFast is true, the remaining steps are posted 1 ms apart instead
                    // of 50.
                    if(updateFast){
                        progressHandler.postDelayed(progressRunnable, update_ms_fast);
                    }else{
                        progressHandler.postDelayed(progressRunnable, update_ms);
                    }
                }else{
                    mActivity.closeLoading(LoadingCustomThemeDialog.this);
                }
            }
        };

        progressHandler.post(progressRunnable);
    }
}
