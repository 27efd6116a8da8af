/*
 * Binds store themes into sticker_item_view_online cells and works out the price, coin and
 * purchased marks from each theme's flags. A tap checks the network, then opens
 * DetailsActivityThemes for a result. It passes the theme, a screen path made of "themes" and the
 * store type, and the cell position. A shared-element transition runs on the preview and the name.
 * The position is stored in mCurrentAnimationView and built into the transition names, so each
 * cell's transition is distinct.
 */
package com.dramerio.redrawkeyboard.app.main.store.themes.online;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.app.details.DetailsActivityThemes;
import com.dramerio.redrawkeyboard.app.main.MainActivity;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreAdapter;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreItemInfo;
import com.dramerio.redrawkeyboard.app.main.store.view_holders.StickerItemViewHolderOnline;
import com.dramerio.redrawkeyboard.utils.Compat;
import com.dramerio.redrawkeyboard.utils.ContextUtils;
import com.dramerio.redrawkeyboard.utils.VisualUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of store themes (trending, premium, favorites). A tap opens the theme's details screen.
 */
public class ThemesAdapterOnline extends StoreAdapter<ThemesAdapterOnline.OnlineStoreItem> {

    /**
     * Results from the details screen arrive in mActivity's onActivityResult under this code.
     */
    public static final int REQUEST_CODE_DETAILS = 90;

    /**
     * Becomes the second entry of the screen path sent to the details screen.
     */
    private final String mStoreType;
    /**
     * Position of the item that last opened the details screen, or -1.
     */
    private int mCurrentAnimationView = -1;

    public ThemesAdapterOnline(String storeType, MainActivity activity) {
        this(storeType, activity, null);
    }

    public ThemesAdapterOnline(String storeType, MainActivity activity, List<OnlineStoreItem> items) {
        super(activity, items);
        mStoreType = storeType;
    }

    /**
     * Theme rows hold no ads or other resources, so there is nothing to release.
     */
    public void onDestroy() {
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new StickerItemViewHolderOnline(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.sticker_item_view_online, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final StoreItemInfo theme = mItems.get(position).getThemeInfo();
        final StickerItemViewHolderOnline holder = (StickerItemViewHolderOnline) viewHolder;
        holder.textTitle.setText(theme.name);
        // A theme counts as owned when it is bought, not premium, or priced at zero or less. A
        // premium theme costing 50 and not bought shows a coin and "50". A premium theme costing 0
        // shows no coin and the free text. A bought theme hides the price and shows the check.
        boolean owned = theme.isPurchased || !theme.isPremium || theme.cost <= 0;
        holder.imageCheck.setVisibility(theme.isPurchased ? View.VISIBLE : View.INVISIBLE);
        holder.imageCoin.setVisibility(owned ? View.GONE : View.VISIBLE);
        // A bought theme's price view is INVISIBLE rather than GONE, so it still takes its space
        // in the cell. An owned theme that is not bought shows the free text.
        holder.textPrice.setVisibility(theme.isPurchased ? View.INVISIBLE : View.VISIBLE);
        holder.textPrice.setText(owned ? mActivity.getString(R.string.price_free) : String.valueOf(theme.cost));
        holder.imageTheme.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Picasso.get().load(theme.lowResImagePreview).placeholder(R.drawable.placeholder).into(holder.imageTheme);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ContextUtils.isNetworkAvailable(mActivity)) {
                    VisualUtils.showDialogNetworkError(mActivity);
                    return;
                }
                // The adapter position is read at tap time so it matches the list after any
                // changes.
                startDetailsActivity(theme, v, holder.getAdapterPosition());
            }
        });
    }

    private void startDetailsActivity(StoreItemInfo theme, View v, int position) {
        // Not while another screen is on its way.
        if (!mActivity.isRunning()) {
            return;
        }
        // Set only after the running check passes, so a rejected tap leaves the previous position
        // in place.
        mCurrentAnimationView = position;
        mActivity.setForceRunning(false);
        Bundle args = new Bundle();
        // The theme goes into a nested Bundle under "bundle" rather than directly as an extra, so
        // the receiver must unpack both levels.
        args.putParcelable("extra_item", theme);
        Intent intent = new Intent(mActivity, DetailsActivityThemes.class);
        intent.putExtra("bundle", args);
        // For example, the path is ["themes", "trending"] when mStoreType is "trending".
        ArrayList<String> screenPath = new ArrayList<>();
        screenPath.add("themes");
        screenPath.add(mStoreType);
        intent.putExtra("screen_path", screenPath);
        intent.putExtra("current_position_animation", position);
        intent.putExtra("extra_from", "Themes");
        // The names include the position, for example theme_animation4 for position 4, so every
        // cell's views get unique names and only the tapped cell's views pair with the details
        // screen.
        String imageTransitionName = "theme_animation" + position;
        String titleTransitionName = "title_animation" + position;
        // The preview and name are looked up inside the tapped cell, using the same ids that
        // StickerItemViewHolderOnline binds.
        Compat.startActivityWithTransition(mActivity, intent, REQUEST_CODE_DETAILS,
                v.findViewById(R.id.image_preview), v.findViewById(R.id.text_name),
                imageTransitionName, titleTransitionName);
    }

    public int getCurrentAnimationView() {
        return mCurrentAnimationView;
    }

    public void setCurrentAnimationView(int currentAnimationView) {
        mCurrentAnimationView = currentAnimationView;
    }

    @Override
    public DiffUtil.Callback getDiffCallback(List<OnlineStoreItem> oldList, List<OnlineStoreItem> newList) {
        // Items are rebuilt on every load, so the whole list is refreshed.
        return null;
    }

    /**
     * A list entry; every entry here is a theme (type 0).
     */
    public static class OnlineStoreItem {
        public static final int TYPE_THEME = 0;

        private final StoreItemInfo mThemeInfo;

        /**
         * Private; entries are created through newThemeItem.
         */
        private OnlineStoreItem(StoreItemInfo info) {
            mThemeInfo = info;
        }

        public static OnlineStoreItem newThemeItem(StoreItemInfo info) {
            return new OnlineStoreItem(info);
        }

        /**
         * Always TYPE_THEME; no other kind of entry is built here.
         */
        public int getItemType() {
            return TYPE_THEME;
        }

        public StoreItemInfo getThemeInfo() {
            return mThemeInfo;
        }
    }
}
