/*
 * Turns an item id from the launching intent into a full store item and opens the matching details
 * screen. onCreate asks the shared OnlineStoreLoader for the first page of the sticker or theme
 * store, with this activity as the callback. onSuccess then looks the id up in the loader. Both
 * outcomes end in finish(), so this screen never stays behind the details screen or the toast.
 */
package com.dramerio.redrawkeyboard.app.details;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.app.main.OnlineStoreLoader;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreItemInfo;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreListing;

import java.util.List;

/**
 * Opens the details of a store item known only by id (extras "item-id", and "item-type": 0 theme,
 * 1 sticker pack), as deep links and the keyboard's sticker palette do. It waits for the store
 * listings, finds the item there and finishes.
 */
public class PreDetailsActivity extends AppCompatActivity implements OnlineStoreLoader.StoreListingCallback {
    private int mItemId;
    private boolean mIsSticker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing "item-id" leaves -1, and onSuccess passes whatever the loader returns for -1
        // through the same null check.
        mItemId = getIntent().getIntExtra("item-id", -1);
        // Any type other than 1, including a missing extra, is treated as a theme.
        mIsSticker = getIntent().getIntExtra("item-type", 0) == 1;
        if (mIsSticker) {
            OnlineStoreLoader.getInstance().downloadStickerStore(0, this);
        } else {
            OnlineStoreLoader.getInstance().downloadThemesStore(0, this);
        }
    }

    @Override
    public void onSuccess(List<StoreListing> storeListings) {
        // The listings handed in are ignored. The item comes from the loader's own state after the
        // download, so this depends on that download having filled it.
        StoreItemInfo item = mIsSticker ? OnlineStoreLoader.getInstance().getStickerItem(mItemId)
                : OnlineStoreLoader.getInstance().getThemeItem(mItemId);
        // An id absent from the loaded store takes the same path as a failed download: a toast,
        // then finish.
        if (item == null) {
            onFailure();
            return;
        }
        Bundle args = new Bundle();
        args.putParcelable("extra_item", item);
        // The item travels inside a nested Bundle under "bundle", and "extra_from" marks the
        // deep-link origin, so both details screens must read it that way.
        Intent intent = new Intent(this, mIsSticker ? DetailsActivityStickers.class : DetailsActivityThemes.class);
        intent.putExtra("bundle", args);
        intent.putExtra("extra_from", "DeepLink");
        startActivity(intent);
        // Finishing after startActivity means Back from the details screen skips this blank
        // screen.
        finish();
    }

    @Override
    public void onFailure() {
        Toast.makeText(this, R.string.activity_detail_item_not_found, Toast.LENGTH_SHORT).show();
        finish();
    }
}
