/*
 * Finds the views of an installed-sticker grid cell once, when the holder is made. It carries the
 * pack the cell is bound to in packDescription, so click handlers can reach that pack through the
 * holder.
 */
package com.dramerio.redrawkeyboard.app.main.store.main.local;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.stickers.InstalledStickerDescription;

/**
 * Row of item_local showing an installed sticker pack.
 */
public class StickerViewHolderLocal extends RecyclerView.ViewHolder {
    public final ImageView imageTheme;
    public final ImageView viewOverlay;
    public final ImageView imageDelete;
    public final TextView textName;
    public final View layoutDetail;
    /**
     * Not assigned here; it stays null until a binder sets it.
     */
    public InstalledStickerDescription packDescription;

    public StickerViewHolderLocal(View view) {
        super(view);
        imageTheme = view.findViewById(R.id.image_preview);
        viewOverlay = view.findViewById(R.id.image_overlay);
        imageDelete = view.findViewById(R.id.image_delete);
        textName = view.findViewById(R.id.text_name);
        layoutDetail = view.findViewById(R.id.layout_detail);
    }
}
