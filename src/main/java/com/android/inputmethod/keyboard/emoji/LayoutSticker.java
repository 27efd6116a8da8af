/*
 * Shows one installed sticker pack as a fixed grid of images and reports taps to a listener.
 * generate looks up the pack description by index in the StickerManager's installed list and loads
 * its resources. It then installs spacing, a grid layout manager and an inline adapter whose count
 * and images both come from the loaded pack. getDescription exposes the description chosen by the
 * last generate and is null before the first one.
 */
package com.android.inputmethod.keyboard.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.api.GridSpacingItemDecoration;
import com.dramerio.redrawkeyboard.stickers.InstalledStickerDescription;
import com.dramerio.redrawkeyboard.stickers.StickerManager;
import com.dramerio.redrawkeyboard.stickers.StickerPack;

public class LayoutSticker extends RecyclerView {

    private EmojiAdapter.OnStickerListener mListener;
    /**
     * Set by generate and kept so callers can tell which pack this grid shows.
     */
    private InstalledStickerDescription mDescription;
    private StickerPack mPack;

    public LayoutSticker(Context context) {
        super(context);
    }

    public LayoutSticker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LayoutSticker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void generate(int packIndex) {
        StickerManager stickerManager = StickerManager.getInstance();
        // packIndex is an index into the installed list, and an out-of-range value throws.
        mDescription = stickerManager.getInstalledStickers().get(packIndex);
        // A null pack is tolerated by getItemCount, which then reports no cells, so binding is
        // never reached.
        mPack = stickerManager.loadStickerResources(mDescription);

        // Uses the sticker column count but the same spacing dimension as the emoji grid.
        final int columns = getContext().getResources().getInteger(R.integer.num_stickers);
        final int spacing = getContext().getResources().getDimensionPixelSize(R.dimen.emoji_spacing);

        final boolean isTabletDevice = getContext().getResources().getBoolean(R.bool.is_tablet_device);
        addItemDecoration(new GridSpacingItemDecoration(columns, spacing, true, isTabletDevice));
        setLayoutManager(new GridLayoutManager(getContext(), columns));
        setAdapter(new Adapter<StickerHolder>() {

            @NonNull
            @Override
            public StickerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_emoticon_image, parent, false);
                return new StickerHolder(view);
            }

            @Override
            public void onBindViewHolder(@NonNull StickerHolder holder, int position) {
                // The cell position maps directly to an image index in the pack, from 0 to
                // getPackSize() - 1.
                holder.sticker.setImageDrawable(mPack.getPng(position));
                holder.itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            // Passes the position at click time rather than the one captured at
                            // bind.
                            mListener.onStickerClick(mPack, holder.getAdapterPosition());
                        }
                    }
                });
            }

            @Override
            public int getItemCount() {
                return mPack == null ? 0 : mPack.getPackSize();
            }
        });
        // The grid's own size does not depend on pack size, so data changes need not remeasure the
        // RecyclerView itself.
        setHasFixedSize(true);
    }

    public InstalledStickerDescription getDescription() {
        return mDescription;
    }

    public void setListener(EmojiAdapter.OnStickerListener listener) {
        this.mListener = listener;
    }

    private static class StickerHolder extends RecyclerView.ViewHolder {
        ImageView sticker;

        public StickerHolder(View view) {
            super(view);
            sticker = view.findViewById(com.bytedance.R.id.image);
        }
    }
}
