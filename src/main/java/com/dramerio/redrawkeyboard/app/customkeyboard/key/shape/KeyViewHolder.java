/*
 * Holds the key image and check mark views of one inflated row, looked up once so binding the row
 * needs no further view search.
 */
package com.dramerio.redrawkeyboard.app.customkeyboard.key.shape;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.dramerio.redrawkeyboard.R;

public class KeyViewHolder extends RecyclerView.ViewHolder {
    public final ImageView imageKey;
    public final ImageView imageCheck;

    public KeyViewHolder(View itemView) {
        super(itemView);
        imageKey = itemView.findViewById(R.id.image_key);
        imageCheck = itemView.findViewById(R.id.image_check);
    }
}
