/*
 * Details screen for a store theme, built on the hooks of DetailsActivity, with two delivery
 * routes. When the item has a package_name and its path is empty or does not contain "http", the
 * theme is treated as a separate app: no downloader is created, and setDownloadState either marks
 * it finished, if that package is installed and enabled, or sets the Play Store state. Any other
 * item goes through the regular download flow with DownloadFileAsyncThemes. The screen adds a
 * description under the name, routes taps on the top or bottom background to onBackPressed, and
 * shows an apply button that launches the installed theme app. Finishing with animation shows a
 * toast, opens the keyboard unless the screen is exiting, and broadcasts "theme_applied".
 */
package com.dramerio.redrawkeyboard.app.details;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Toast;

import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.RedrawPreferences;
import com.dramerio.redrawkeyboard.analytics.Analytics;
import com.dramerio.redrawkeyboard.app.dialogs.WatchVideoRewardDialog;
import com.dramerio.redrawkeyboard.app.main.LetterSpacingTextView;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreItemInfo;
import com.dramerio.redrawkeyboard.themes.InstalledThemeDescription;
import com.dramerio.redrawkeyboard.themes.ThemeManager;
import com.dramerio.redrawkeyboard.utils.ContextUtils;

import java.util.List;

public class DetailsActivityThemes extends DetailsActivity {
    private LetterSpacingTextView themeDescription;
    private View backgrundTop;
    private View backgrundBottom;
    /**
     * Both background views share this listener, so a tap outside the content follows the same
     * path as the back button, including the reward dialog case.
     */
    private OnClickListener backPressedListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

    private DownloadFileAsyncThemes mDownloader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Every value is turned into a string by concatenation. Any exception, such as a
        // NullPointerException from a missing store item or preview, is swallowed and the event is
        // not logged.
        try {
            Bundle bundle = new Bundle();
            StoreItemInfo item = getStoreItem();
            bundle.putString("themeId", "" + item.id);
            bundle.putString("Preview", "" + item.imagePreview.toString());
            bundle.putString("pos", "" + getCurrentPosition());
            bundle.putString("Source", getFrom());
            Analytics.getInstance().logEvent("ViewPromotedTheme", bundle);
        } catch (Exception ex) {
            // Do nothing
        }
    }

    @Override
    protected void initUi() {
        super.initUi();
        themeDescription = new LetterSpacingTextView(this);
        // The description goes right under the name.
        ViewGroup content = (ViewGroup) findViewById(R.id.text_name).getParent();
        content.addView(themeDescription, content.indexOfChild(findViewById(R.id.text_name)) + 1);
        backgrundTop = findViewById(R.id.background_top);
        backgrundBottom = findViewById(R.id.background_bottom);
        backgrundTop.setOnClickListener(backPressedListener);
        backgrundBottom.setOnClickListener(backPressedListener);
        setPreviewBuyMessage(getString(R.string.store_purchase_themes_confirmation_format_start));
        findViewById(R.id.apply_apk_theme_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // launch the installed theme app
                try {
                    // getLaunchIntentForPackage returns null when the package has no launchable
                    // activity or is not installed, and in that case the button does nothing.
                    Intent intent = getPackageManager().getLaunchIntentForPackage(getStoreItem().package_name);
                    if (intent != null) {
                        intent.addCategory(Intent.CATEGORY_LAUNCHER);
                        startActivity(intent);
                    }
                } catch ( Exception e ) {
                    // error occurred, couldnt get to load the package
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Example: the theme is installed, the keyboard is hidden and this is the first downloaded
        // theme. The flag is cleared, the dialog is shown if ads are enabled, and the activity
        // stays open; with ads disabled, that press only clears the flag. The next press closes
        // the screen because the flag is now false.
        if (isItemFinished() && !isKeyboardVisible()) {
            if (RedrawPreferences.getInstance().isFirstDownloadedTheme()) {
                RedrawPreferences.getInstance().setFirstDownloadedTheme(false);
                if (!RedrawPreferences.getInstance().areAdsDisabled()) {
                    WatchVideoRewardDialog dialog = new WatchVideoRewardDialog();
                    dialog.show(getFragmentManager(), "not_enough_coins");
                }
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void updateItemDetails() {
        super.updateItemDetails();
        // The styling is applied again on every update: 14sp sans-serif centered text, letter
        // spacing 2, and padding taken from the horizontal and vertical margin dimensions.
        themeDescription.setText(super.getStoreItem().description);
        themeDescription.setGravity(Gravity.CENTER);
        themeDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        themeDescription.setTypeface(Typeface.SANS_SERIF);
        themeDescription.setSpacing(2);
        int padding = (int) getResources().getDimension(R.dimen.activity_details_layout_margin_horizontal);
        int paddingVert = (int) getResources().getDimension(R.dimen.activity_details_layout_margin_vertical);
        themeDescription.setPadding(padding, paddingVert, padding, paddingVert);
    }


    @Override
    protected void setFinishState(boolean animate) {
        super.setFinishState(animate);

        // setDownloadState hides this button first, so it appears only for items with a
        // package_name once the finish state is reached.
        if (!TextUtils.isEmpty(getStoreItem().package_name)) {
            findViewById(R.id.apply_apk_theme_button).setVisibility(View.VISIBLE);
        }

        if (animate) {
            Toast.makeText(getApplicationContext(), R.string.activity_detail_finish_theme, Toast.LENGTH_SHORT).show();
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    // The keyboard is skipped when the screen is exiting, but the broadcast is
                    // sent either way.
                    if (!mIsExiting) {
                        showKeyboard();
                    }
                    Intent i = new Intent("theme_applied");
                    sendBroadcast(i);
                }
            });
        }
    }

    @Override
    protected void hideGiftIcon() {
    }

    @Override
    protected void createDownloader() {
        // This is the same test as in shouldRedirectToPlayStore. Example: an item with a
        // package_name and an empty path gets a null downloader, while the same item with a path
        // containing "http" gets a DownloadFileAsyncThemes.
        if (!TextUtils.isEmpty(getStoreItem().package_name) ) {
            if ( TextUtils.isEmpty(getStoreItem().path) || (!TextUtils.isEmpty(getStoreItem().path) && !getStoreItem().path.contains("http")) ) {
                mDownloader = null;
                return;
            }
        }
        mDownloader = new DownloadFileAsyncThemes(this, getStoreItem());
    }

    @Override
    protected DownloadFileAsync getDownloader() {
        return mDownloader;
    }

    @Override
    protected void removeDownloader() {
        mDownloader = null;
    }


    @Override
    protected void updateDownloader() {
        if (mDownloader == null) {
            // The lookup runs only when no downloader is held, so an existing one is kept.
            mDownloader = DownloadFileAsyncThemes.getDownloader(getStoreItem());
        }
    }

    @Override
    protected boolean isItemFinished() {
        List<InstalledThemeDescription> themes = ThemeManager.getInstance().getInstalledThemes();
        for (InstalledThemeDescription theme : themes) {
            // Matching compares the installed theme's id with the store item's id.
            if (theme.id == getStoreItem().id) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setDownloadState() {
        // The button is hidden at the start of every state update; only setFinishState makes it
        // visible again.
        findViewById(R.id.apply_apk_theme_button).setVisibility(View.GONE);
        if (shouldRedirectToPlayStore()) {
            // check if package_name is on phone
            if (isPlayStoreThemeInstalled()) {
                // Passing false skips the toast and keyboard steps but still shows the apply
                // button, since the package name is set.
                setFinishState(false);
            } else {
                setReadyToGoToPlayStore();
            }
        } else {
            // no Play Store redirect, use the regular download flow
            super.setDownloadState();
        }
    }

    private boolean isPlayStoreThemeInstalled() {
        if (TextUtils.isEmpty(getStoreItem().package_name)) {
            return false;
        }

        return ContextUtils.isPackageInstalledAndEnabled(this, getStoreItem().package_name);
    }

    private boolean shouldRedirectToPlayStore() {
        boolean redirectToPlayStore = false;
        if (!TextUtils.isEmpty(getStoreItem().package_name)) {
            // no path and have package_name
            // path but not http
            if (TextUtils.isEmpty(getStoreItem().path) || !TextUtils.isEmpty(getStoreItem().path) && !getStoreItem().path.contains("http")) {
                redirectToPlayStore = true;
            }
        }
        return redirectToPlayStore;
    }

    @Override
    protected int setContentCustomView() {
        return R.layout.activity_details_themes;
    }
}
