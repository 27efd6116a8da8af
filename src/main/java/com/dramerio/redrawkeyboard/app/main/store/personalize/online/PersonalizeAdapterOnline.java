/*
 * Fills sticker_item_view_online cells from OnlineStoreItem wrappers. Each cell shows the item's
 * name and a center-cropped preview loaded by Picasso. A tap checks the network first, then
 * records the tapped position and passes the item to PersonalizeDownloader. Other code reads and
 * resets the recorded position through the getter and setter, and list changes are applied without
 * a diff.
 */
package com.dramerio.redrawkeyboard.app.main.store.personalize.online;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.app.main.MainActivity;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreAdapter;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreItemInfo;
import com.dramerio.redrawkeyboard.app.main.store.personalize.PersonalizeDownloader;
import com.dramerio.redrawkeyboard.app.main.store.view_holders.StickerItemViewHolderOnline;
import com.dramerio.redrawkeyboard.utils.ContextUtils;
import com.dramerio.redrawkeyboard.utils.VisualUtils;

import java.util.List;

/**
 * Grid of wallpapers, fonts or sounds. A tap downloads the item and uses it (PersonalizeDownloader).
 */
public class PersonalizeAdapterOnline extends StoreAdapter<PersonalizeAdapterOnline.OnlineStoreItem> {

    /**
     * Position of the item last tapped, or -1.
     */
    private int mCurrentAnimationView = -1;

    public PersonalizeAdapterOnline(MainActivity activity) {
        this(activity, null);
    }

    public PersonalizeAdapterOnline(MainActivity activity, List<OnlineStoreItem> items) {
        super(activity, items);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new StickerItemViewHolderOnline(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.sticker_item_view_online, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final StoreItemInfo item = mItems.get(position).getThemeInfo();
        final StickerItemViewHolderOnline holder = (StickerItemViewHolderOnline) viewHolder;
        holder.textTitle.setText(item.name);
        // These cells never show a price. The hidden states are set on every bind because
        // ThemesAdapterOnline uses the same layout and shows prices in it.
        holder.textPrice.setVisibility(View.GONE);
        holder.imageCoin.setVisibility(View.GONE);
        holder.imageCheck.setVisibility(View.INVISIBLE);
        holder.imageTheme.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Picasso shows the placeholder until the preview arrives, and cancels any earlier load
        // into the same recycled ImageView.
        Picasso.get().load(item.lowResImagePreview).placeholder(R.drawable.placeholder).into(holder.imageTheme);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no connection, the tap only shows the error dialog and leaves the recorded
                // position unchanged.
                if (!ContextUtils.isNetworkAvailable(mActivity)) {
                    VisualUtils.showDialogNetworkError(mActivity);
                    return;
                }
                // The position is read at tap time rather than captured at bind, so it stays
                // correct after items move. It can be RecyclerView.NO_POSITION (-1) while the
                // holder is being removed.
                mCurrentAnimationView = holder.getAdapterPosition();
                // item was captured when the row was bound, so it is the entry the cell was
                // showing at that time.
                PersonalizeDownloader.checkAndDownload(mActivity, item);
            }
        });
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
     * A list entry; a wallpaper, font or sound.
     */
    public static class OnlineStoreItem {
        private final StoreItemInfo mInfo;

        /**
         * Private; entries are created through newPersonalizeItem.
         */
        private OnlineStoreItem(StoreItemInfo info) {
            mInfo = info;
        }

        public static OnlineStoreItem newPersonalizeItem(StoreItemInfo info) {
            return new OnlineStoreItem(info);
        }

        public StoreItemInfo getThemeInfo() {
            return mInfo;
        }
    }
}
