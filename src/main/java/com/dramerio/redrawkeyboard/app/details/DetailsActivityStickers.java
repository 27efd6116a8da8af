/*
 * Details screen for a store sticker pack, built on the hooks of DetailsActivity. While the
 * activity is alive it is registered with StickerManager, so each change to the installed sticker
 * list re-runs setDownloadState, and the pack counts as finished when the store item's id appears
 * among the installed stickers. Picasso loads the preview image into an ImageView that is added to
 * the placeholder frame. Downloads run through a DownloadFileAsyncStickers field that the base
 * class's downloader hooks create, look up or clear. When the pack finishes with animation, a
 * toast is shown and a posted task opens the keyboard and sets static flags on
 * RedrawKeyboardSwitcher.
 */
package com.dramerio.redrawkeyboard.app.details;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreItemInfo;
import com.dramerio.redrawkeyboard.inputmethod.RedrawKeyboardSwitcher;
import com.dramerio.redrawkeyboard.stickers.InstalledStickerDescription;
import com.dramerio.redrawkeyboard.stickers.StickerManager;

import java.util.List;

public class DetailsActivityStickers extends DetailsActivity implements StickerManager.OnStickerListUpdated {
    private DownloadFileAsyncStickers mDownloader;

    private ImageView previewStickers;
    private FrameLayout frameLayout;

    @Override
    public String getType() {
        return "DETAILS_ACTIVITY";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // Any exception from locking the orientation is only printed, and the screen continues
            // without the lock.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This registration is paired with unregisterUpdater in onDestroy; without the unregister
        // call, the manager would keep calling back into a destroyed activity.
        StickerManager.getInstance().registerUpdater(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        StickerManager.getInstance().unregisterUpdater(this);
    }

    @Override
    protected void initUi() {
        super.initUi();
        frameLayout = findViewById(R.id.placeholder);
        // The view is created in code, not taken from the layout; updateItemDetails attaches it to
        // the frame.
        previewStickers = new ImageView(this);
        setPreviewBuyMessage(getString(R.string.store_purchase_stickers_confirmation_format_start));
    }

    @Override
    protected void updateItemDetails() {
        super.updateItemDetails();
        Picasso.get().load(getStoreItem().imagePreviewStickers).into(previewStickers);
        previewStickers.setAdjustViewBounds(true);
        // Removing the view first lets updateItemDetails run more than once; addView would throw
        // if the view still had a parent.
        frameLayout.removeView(previewStickers);
        frameLayout.addView(previewStickers);
    }

    @Override
    protected void setFinishState(boolean animate) {
        super.setFinishState(animate);
        if (animate) {
            Toast.makeText(getApplicationContext(), R.string.activity_detail_finish_sticker, Toast.LENGTH_SHORT).show();
            // These steps are posted to a Handler on the calling thread's looper, so they run
            // after the current message finishes rather than inside setFinishState.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    enableKeyboardFab();
                    showKeyboard();
                    RedrawKeyboardSwitcher.sIsFromStickers = true;
                    RedrawKeyboardSwitcher.sStickersScreenSet = false;
                }
            });
        }
    }

    @Override
    protected void hideGiftIcon() {

    }

    @Override
    protected void createDownloader() {
        mDownloader = new DownloadFileAsyncStickers(this, getStoreItem());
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
            // A lookup happens only when no downloader is held, so an existing one is kept as it
            // is.
            mDownloader = DownloadFileAsyncStickers.getDownloader(getStoreItem());
        }
    }

    @Override
    protected boolean isItemFinished() {
        List<InstalledStickerDescription> stickers = StickerManager.getInstance().getInstalledStickers();

        if (stickers != null) {
            for (InstalledStickerDescription sticker : stickers) {
                StoreItemInfo info = getStoreItem();
                // Matching is by numeric id. The method returns false when the installed list is
                // null or the store item is null.
                if (info != null && sticker.id == info.id) {
                    return true;
                }
            }
        }
        return false;
    }


    @Override
    public void onStickersUpdated(List<InstalledStickerDescription> stickers) {
        // The passed list is ignored; isItemFinished queries the manager again when the state is
        // recomputed.
        setDownloadState();
    }

    @Override
    protected int setContentCustomView() {
        return R.layout.activity_details_stickers;
    }
}
