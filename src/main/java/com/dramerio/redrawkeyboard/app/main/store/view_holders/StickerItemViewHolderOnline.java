/*
 * Finds the five views of an online store cell once, when the holder is made. The theme and
 * personalize adapters both bind this holder, and each decides which of price, coin and check to
 * show.
 */
package com.dramerio.redrawkeyboard.app.main.store.view_holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dramerio.redrawkeyboard.R;

/**
 * Grid cell of sticker_item_view_online: preview, name, and price or purchased mark.
 */
public class StickerItemViewHolderOnline extends RecyclerView.ViewHolder {
    public final TextView textTitle;
    public final TextView textPrice;
    public final ImageView imageCoin;
    public final ImageView imageTheme;
    public final ImageView imageCheck;

    public StickerItemViewHolderOnline(View view) {
        super(view);
        // These ids match the ones ThemesAdapterOnline looks up on the tapped cell for its
        // shared-element transition.
        imageTheme = view.findViewById(R.id.image_preview);
        textTitle = view.findViewById(R.id.text_name);
        textPrice = view.findViewById(R.id.text_price);
        imageCoin = view.findViewById(R.id.image_coin);
        imageCheck = view.findViewById(R.id.image_check);
    }
}
