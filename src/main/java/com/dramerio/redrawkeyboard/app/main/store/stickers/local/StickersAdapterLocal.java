/*
 * Lists installed sticker packs with a delete button and removes them with an undo snackbar.
 * removeSticker takes the pack out of mItems at once and shows a snackbar. When it is dismissed,
 * mCallback either puts the pack back (undo pressed) or tells StickerManager to delete it. While a
 * removal is pending, mRemovedPack holds the pack, and updateItems filters it out of incoming
 * lists so a refresh does not bring it back. A second delete first settles the pending one as a
 * manual dismissal, so at most one removal is pending at a time.
 */
package com.dramerio.redrawkeyboard.app.main.store.stickers.local;

import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.Picasso;
import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.api.components.BaseActivity;
import com.dramerio.redrawkeyboard.app.main.store.diffutil.StickerDiffCallback;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreAdapter;
import com.dramerio.redrawkeyboard.app.main.store.main.local.StickerViewHolderLocal;
import com.dramerio.redrawkeyboard.stickers.InstalledStickerDescription;
import com.dramerio.redrawkeyboard.stickers.StickerManager;
import com.dramerio.redrawkeyboard.utils.Compat;
import com.dramerio.redrawkeyboard.utils.VisualUtils;

import java.util.ArrayList;
import java.util.List;

public class StickersAdapterLocal extends StoreAdapter<InstalledStickerDescription> {
    /**
     * Pack whose removal awaits the snackbar's outcome; null when none is pending.
     */
    private InstalledStickerDescription mRemovedPack = null;
    /**
     * Snackbar for the pending removal; mCallback sets it back to null once that removal is
     * settled.
     */
    private Snackbar mSnackbar = null;

    public StickersAdapterLocal(BaseActivity activity, List<InstalledStickerDescription> items) {
        super(activity, items);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view =
                LayoutInflater.from(parent.getContext()).inflate(R.layout.item_local, parent,
                        false);
        return new StickerViewHolderLocal(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        if (!(holder instanceof StickerViewHolderLocal)) {
            return;
        }
        StickerViewHolderLocal viewHolder = (StickerViewHolderLocal) holder;
        // The pack is stored on the holder and in a final local, so the delete listener removes
        // the pack bound here.
        final InstalledStickerDescription packDescription = viewHolder.packDescription =
                mItems.get(position);
        Picasso.get()
                .load(viewHolder.packDescription.thumbnailUri)
                .placeholder(R.drawable.placeholder)
                .into(viewHolder.imageTheme);
        viewHolder.viewOverlay.setVisibility(View.INVISIBLE);

        // Only packs that report canDelete() show the delete icon; INVISIBLE keeps its space in
        // the layout.
        viewHolder.imageDelete.setVisibility(
                viewHolder.packDescription.canDelete() ? View.VISIBLE : View.INVISIBLE);

        viewHolder.textName.setText(viewHolder.packDescription.name);

        int backgroundColor = Compat.getColor(mActivity, R.color.backgroundCard);
        viewHolder.layoutDetail.setBackgroundColor(backgroundColor);

        int accentColor = Compat.getColor(mActivity, R.color.fabAccent);
        viewHolder.imageDelete.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        viewHolder.viewOverlay.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);

        viewHolder.imageDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeSticker(packDescription);
            }
        });
    }

    @Override
    public DiffUtil.Callback getDiffCallback(List<InstalledStickerDescription> oldItems,
                                             List<InstalledStickerDescription> newItems) {
        return new StickerDiffCallback(oldItems, newItems);
    }

    @Override
    public void updateItems(List<InstalledStickerDescription> items) {
        int packPos;

        if (mRemovedPack == null) {
            packPos = -1;
        } else {
            // indexOf uses equals. Example: incoming [A, B, C] with B pending gives a copy [A, C];
            // the caller's list is left unchanged.
            packPos = items.indexOf(mRemovedPack);
        }

        if (packPos != -1) {
            // keep the pack pending removal hidden
            List<InstalledStickerDescription> newItems = new ArrayList<>(items);
            newItems.remove(packPos);
            super.updateItems(newItems);
        } else {
            super.updateItems(items);
        }
    }

    private void removeSticker(InstalledStickerDescription packDescription) {

        // Ignores repeat taps on the pack already pending and packs no longer in mItems.
        if (packDescription.equals(mRemovedPack) || mItems.indexOf(packDescription) == -1) {
            return;
        }
        // The old snackbar's callback is detached first so its own later dismissal does not settle
        // it twice. The manual call then deletes the previous pack for good, and it must run
        // before mRemovedPack is replaced below.
        if (mSnackbar != null) {
            mSnackbar.setCallback(null);
            mCallback.onDismissed(mSnackbar, Snackbar.Callback.DISMISS_EVENT_MANUAL);
        }

        mRemovedPack = packDescription;

        // The position is taken before removal so notifyItemRemoved animates the right row.
        int removePackPosition = mItems.indexOf(mRemovedPack);
        mItems.remove(mRemovedPack);

        notifyItemRemoved(removePackPosition);

        String message = mActivity.getString(R.string.stickers_snack_delete_successful);
        mSnackbar = VisualUtils.newTextSnackbar(mActivity, message);

        mSnackbar.setAction(mActivity.getString(R.string.themes_snack_action_delete_undo),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });
        // The callback is attached before show() so onShown can record the position.
        mSnackbar.setCallback(mCallback);
        mSnackbar.show();
    }

    private Snackbar.Callback mCallback = new Snackbar.Callback() {
        // Index of mRemovedPack in mItems when the snackbar appeared; -1 when the pack was not
        // found there.
        private int mRemovedPackPosition = -1;

        @Override
        public void onDismissed(Snackbar snackbar, int event) {
            super.onDismissed(snackbar, event);

            // DISMISS_EVENT_ACTION means the undo action was pressed; any other event (timeout,
            // swipe, manual, another snackbar) ends in deletion.
            if (event == DISMISS_EVENT_ACTION) {
                // With a known position the pack is reinserted there; otherwise the pending mark
                // is cleared and StickerManager reloads installed stickers in the background.
                if (mRemovedPackPosition != -1) {
                    mItems.add(mRemovedPackPosition, mRemovedPack);
                    mRemovedPack = null;
                    notifyItemInserted(mRemovedPackPosition);
                } else {
                    mRemovedPack = null;
                    StickerManager.getInstance().getInstalledStickersAsync();
                }
            } else {
                // not undone: delete the pack for good
                StickerManager.getInstance().removeSticker(mRemovedPack);
                mRemovedPack = null;
            }
            // Reset so a later dismissal does not reuse this position or this snackbar.
            mRemovedPackPosition = -1;
            mSnackbar = null;

        }

        @Override
        public void onShown(Snackbar snackbar) {
            super.onShown(snackbar);
            mRemovedPackPosition = mItems.indexOf(mRemovedPack);
        }
    };
}
