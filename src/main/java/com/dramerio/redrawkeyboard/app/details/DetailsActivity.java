/*
 * Drives one store item's details screen; subclasses supply the layout, the downloader and the
 * installed check. onCreate reads the item, builds the views and reattaches any downloader, then
 * setDownloadState() picks the button state. The action button goes through onActionClicked() to
 * the Play Store, a coin purchase or startDownload(). The downloader reports back through
 * onDownloadProgress() and onDownloadFinished(). mGoToPlayStore is shared by these paths and
 * cleared by every setDownloadState() call, so a subclass must call setReadyToGoToPlayStore()
 * after it.
 */
package com.dramerio.redrawkeyboard.app.details;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.RedrawPreferences;
import com.dramerio.redrawkeyboard.api.components.BaseActivity;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreItemInfo;
import com.dramerio.redrawkeyboard.cashier.CashierManager;
import com.dramerio.redrawkeyboard.cashier.RewardModel;
import com.dramerio.redrawkeyboard.favorites.FavoritesManager;
import com.dramerio.redrawkeyboard.utils.VisualUtils;
import com.dramerio.tmelib.TmeAds;
import com.dramerio.tmelib.TmeRewardConfig;
import com.dramerio.tmelib.internal.advertising.TMEAdsException;
import com.dramerio.tmelib.internal.advertising.reward.TMEReward;
import com.dramerio.tmelib.internal.advertising.reward.TMERewardCallback;
import com.dramerio.tmelib.internal.advertising.reward.TMERewardItem;
import com.squareup.picasso.Picasso;

/**
 * Details of one store item (intent extras: "bundle" holding "extra_item", plus
 * "current_position_animation" and "extra_from"). The action button downloads the item, buys it
 * first when it costs coins (only with enough coins), or leads to the Play Store for themes sold
 * there. Once the item is installed the keyboard button lets the user try it.
 */
public abstract class DetailsActivity extends BaseActivity {
    /**
     * Set on back press so subclasses can tell the screen is closing.
     */
    protected boolean mIsExiting;

    private StoreItemInfo mItem;
    private String mBuyMessage;
    /**
     * When true, the action button opens the store listing instead of downloading or buying.
     */
    private boolean mGoToPlayStore;

    private ImageView mImagePreview;
    private TextView mTextName;
    private TextView mTextPrice;
    private Button mButtonDownload;
    private ProgressBar mProgressDownload;
    private CheckBox mCheckLike;

    /**
     * startDownload() calls this and then reads getDownloader(); a null result there puts the
     * button back into its ready state.
     */
    protected abstract void createDownloader();

    protected abstract DownloadFileAsync getDownloader();

    /**
     * Called first in onDownloadFinished(), so getDownloader() is null before the button state is
     * redrawn.
     */
    protected abstract void removeDownloader();

    protected abstract void updateDownloader();

    /**
     * True once the item is installed; it outranks a running download in setDownloadState().
     */
    protected abstract boolean isItemFinished();

    /**
     * Returns the layout resource id passed to setContentView().
     */
    protected abstract int setContentCustomView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(setContentCustomView());
        // The intent must carry the "bundle" extra; the item read here is used by every later
        // step.
        mItem = getIntent().getBundleExtra("bundle").getParcelable("extra_item");
        // Registers this screen so onCurrencyUpdated() can refresh the buy label.
        CashierManager.getInstance().registerCurrencyListener(this);
        // Views are looked up before updateItemDetails() and setDownloadState() write to them.
        initUi();
        updateItemDetails();
        updateDownloader();
        if (getDownloader() != null) {
            // Attaches whatever downloader updateDownloader() left, so its progress and result
            // reach this screen rather than a screen that was closed.
            getDownloader().setActivity(this);
        }
        setDownloadState();
    }

    @Override
    protected void onDestroy() {
        if (getDownloader() != null) {
            // Detaches so the downloader stops calling into this destroyed screen; the download
            // itself keeps running.
            getDownloader().setActivity(null);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        mIsExiting = true;
        super.onBackPressed();
    }

    protected void initUi() {
        mImagePreview = findViewById(R.id.image_preview);
        mTextName = findViewById(R.id.text_name);
        mTextPrice = findViewById(R.id.text_price);
        mButtonDownload = findViewById(R.id.button_download);
        mProgressDownload = findViewById(R.id.progress_download);
        setUpKeyboardButton(findViewById(R.id.button_details_keyboard),
                (EditText) findViewById(R.id.edit_details_keyboard));
        mCheckLike = findViewById(R.id.check_like);
        mCheckLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the item's own like state first, then passes the updated item to
                // FavoritesManager and redraws the box.
                mItem.reverseLike();
                FavoritesManager.getInstance().toggleItemLike(mItem);
                showLike();
            }
        });
        mButtonDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onActionClicked();
            }
        });
    }

    /** The text shown before the price in the purchase confirmation. */
    protected void setPreviewBuyMessage(String message) {
        mBuyMessage = message;
    }

    protected void updateItemDetails() {
        mTextName.setText(mItem.name);
        // Skips loading when there is no preview or its text form is empty, leaving the image view
        // as laid out.
        if (mItem.imagePreview != null && !TextUtils.isEmpty(mItem.imagePreview.toString())) {
            Picasso.get().load(mItem.imagePreview).into(mImagePreview);
        }
        showLike();
        // The price shows only while coins are still owed, so after a purchase this hides it.
        if (needsCoins()) {
            mTextPrice.setText(getString(R.string.activity_detail_price, mItem.cost));
            mTextPrice.setVisibility(View.VISIBLE);
        } else {
            mTextPrice.setVisibility(View.GONE);
        }
    }

    /** The like control shows whether the user likes the item, and its like count. */
    private void showLike() {
        mCheckLike.setChecked(mItem.isLiked);
        mCheckLike.setText(String.valueOf(mItem.likes));
    }

    public StoreItemInfo getStoreItem() {
        return mItem;
    }

    protected int getCurrentPosition() {
        // Returns -1 when the extra is missing.
        return getIntent().getIntExtra("current_position_animation", -1);
    }

    protected String getFrom() {
        return getIntent().getStringExtra("extra_from");
    }

    private boolean needsCoins() {
        // Coins are needed only for a priced item that neither the item nor CashierManager marks
        // as bought; a cost of 0 or less counts as free.
        return mItem.cost > 0 && !mItem.isPurchased
                && !CashierManager.getInstance().isItemPurchased(mItem.id);
    }

    /**
     * Shows the item as installed, downloading, or ready to get (download or buy).
     */
    public void setDownloadState() {
        // Cleared on each call, so the Play Store state set by setReadyToGoToPlayStore() does not
        // survive a refresh.
        mGoToPlayStore = false;
        // Checks run in order: installed beats a running download, and only with neither does the
        // button offer the item.
        if (isItemFinished()) {
            setFinishState(false);
        } else if (getDownloader() != null) {
            setDownloadingState();
        } else {
            mProgressDownload.setVisibility(View.GONE);
            mButtonDownload.setVisibility(View.VISIBLE);
            mButtonDownload.setEnabled(true);
            // The label carries the price, such as the buy string with a cost of 50, or the plain
            // download text for free or bought items.
            mButtonDownload.setText(needsCoins()
                    ? getString(R.string.activity_detail_buy, mItem.cost)
                    : getString(R.string.activity_detail_download));
        }
    }

    /** The item is sold as an app on the Play Store: the action button leads there. */
    protected void setReadyToGoToPlayStore() {
        mGoToPlayStore = true;
        mProgressDownload.setVisibility(View.GONE);
        mButtonDownload.setVisibility(View.VISIBLE);
        mButtonDownload.setEnabled(true);
        mButtonDownload.setText(R.string.activity_detail_go_to_play_store);
    }

    private void setDownloadingState() {
        // Disabled so a second tap cannot start another download while this one runs.
        mButtonDownload.setEnabled(false);
        mButtonDownload.setText(R.string.activity_detail_downloading);
        mProgressDownload.setVisibility(View.VISIBLE);
    }

    /**
     * The item is installed. animate is true right after a download finished here.
     */
    protected void setFinishState(boolean animate) {
        // Hides the progress bar and the price and leaves the button disabled, so an installed
        // item cannot be fetched again.
        mProgressDownload.setVisibility(View.GONE);
        mTextPrice.setVisibility(View.GONE);
        mButtonDownload.setEnabled(false);
        mButtonDownload.setText(R.string.activity_detail_installed);
        enableKeyboardFab();
    }

    private void onActionClicked() {
        // The Play Store choice is checked first, so an item sold there never goes through coins.
        if (mGoToPlayStore) {
            openPlayStore();
            return;
        }
        // Free or already bought items download at once.
        if (!needsCoins()) {
            startDownload();
            return;
        }
        // A priced item is bought with coins first; without enough coins it is refused.
        if (RedrawPreferences.getInstance().getTotalCoins() < mItem.cost) {
            VisualUtils.showDialogNotEnoughCoins(this);
            return;
        }
        // The purchase runs only when the dialog is accepted. purchaseItem() can still fail; then
        // the not-enough-coins dialog shows and nothing is downloaded.
        VisualUtils.showDialogConfirmPurchase(this, R.layout.dialog_confirm_purchase, mItem.cost,
                mBuyMessage, new Runnable() {
                    @Override
                    public void run() {
                        if (CashierManager.getInstance().purchaseItem(mItem.id, mItem.cost)) {
                            // Marking the item bought makes needsCoins() false, so
                            // updateItemDetails() hides the price before the download starts.
                            mItem.isPurchased = true;
                            updateItemDetails();
                            startDownload();
                        } else {
                            VisualUtils.showDialogNotEnoughCoins(DetailsActivity.this);
                        }
                    }
                });
    }

    private void startDownload() {
        createDownloader();
        // With no downloader to run, the button falls back to whatever setDownloadState() chooses.
        if (getDownloader() == null) {
            setDownloadState();
            return;
        }
        // execute() runs the downloader's onPreExecute on the main thread, which registers it as
        // running before the state changes.
        getDownloader().execute();
        setDownloadingState();
    }

    void onDownloadProgress(int percent) {
        // Takes a percentage from 0 to 100. When the length is unknown, the downloader sends none
        // and the bar stays where it was.
        mProgressDownload.setProgress(percent);
    }

    void onDownloadFinished(boolean success) {
        // Removing the downloader first makes the failure path's setDownloadState() show the ready
        // button instead of the downloading state.
        removeDownloader();
        if (success) {
            setFinishState(true);
        } else {
            Toast.makeText(this, R.string.activity_detail_download_failed, Toast.LENGTH_SHORT).show();
            // After a failure a tap retries; a bought item then downloads without paying twice,
            // since needsCoins() is false.
            setDownloadState();
        }
    }

    private void openPlayStore() {
        // An explicit market link wins; otherwise the listing address is built from the package
        // name with the market scheme.
        String url = !TextUtils.isEmpty(mItem.marketUrl) ? mItem.marketUrl
                : "market://details?id=" + mItem.package_name;
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + mItem.package_name)));
        }
    }

    // Keyboard

    @Override
    public void onCurrencyUpdated() {
        // Only the ready state depends on the balance, so the installed, downloading and Play
        // Store states are left as they are.
        if (!isItemFinished() && getDownloader() == null && !mGoToPlayStore) {
            setDownloadState();
        }
    }

    /**
     * Shows a rewarded video; watching it to the end earns the video reward's coins. With no
     * video to show, says so.
     */
    public void displayRewardVideo(String location) {
        TmeAds.loadReward(new TmeRewardConfig().setLocation(location).setCallback(new TMERewardCallback() {
            @Override
            public void onReady(TMEReward tmeReward) {
                // Shows the video as soon as it has loaded.
                tmeReward.show();
            }

            @Override
            public void onRewarded(TMERewardItem reward) {
                // Coins are claimed under the watch-video reward, whatever amount the ad item
                // reports.
                CashierManager.getInstance().claimReward(RewardModel.SKU_WATCH_VIDEO);
            }

            @Override
            public void onFailed(TMEAdsException e) {
                // Loading failed, so the no-video dialog shows instead.
                VisualUtils.showDialogNoVideoRewardAvailable(DetailsActivity.this);
            }

            // Single provider failures and video start and close events need no action here.
            @Override
            public void onProviderFailed(String providerName, TMEAdsException e) {
            }

            @Override
            public void onVideoStarted(TMEReward tmeReward) {
            }

            @Override
            public void onVideoAdClosed(TMEReward tmeReward) {
            }
        }));
    }
}
