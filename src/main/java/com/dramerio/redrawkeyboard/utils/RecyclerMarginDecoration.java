/*
 * Item decoration giving each RecyclerView item an equal inset on all four sides.
 */
package com.dramerio.redrawkeyboard.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Puts the same margin around every item of a RecyclerView.
 */
public class RecyclerMarginDecoration extends RecyclerView.ItemDecoration {

    private final int mMargin;

    public RecyclerMarginDecoration(int margin) {
        mMargin = margin;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Both neighbours add the margin, so items sit 2×margin apart: a margin of 8 gives 16 px
        // between items but 8 px at the list edges.
        outRect.set(mMargin, mMargin, mMargin, mMargin);
    }
}
