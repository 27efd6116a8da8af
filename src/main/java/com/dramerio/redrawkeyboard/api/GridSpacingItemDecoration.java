/*
 * Sets per-item offsets for a grid RecyclerView. In phone mode, each column's gap is split so
 * cells keep equal width, and a leading count of header items is skipped. In tablet mode, every
 * item gets a fixed left, top and bottom gap.
 */
package com.dramerio.redrawkeyboard.api;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private boolean isTablet;
    private int headers;
    private int spanCount;
    private int spacing;
    private boolean includeEdge;

    /**
     * Tablet constructor; headers stays 0.
     */
    public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge, boolean isTablet) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
        this.isTablet = isTablet;
    }

    /**
     * Phone constructor; isTablet stays false, so the column arithmetic below applies.
     */
    public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge, int headers) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
        this.headers = headers;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Header items come out negative and get no offset in phone mode.
        int position = parent.getChildAdapterPosition(view) - headers;

        if (!isTablet) {
            if (position < 0) return;
            int column = position % spanCount;

            if (includeEdge) {
                // Integer arithmetic, e.g. spanCount 3, spacing 12: the left/right pairs are 12/4,
                // 8/8 and 4/12, so each gap between cells sums to 12 and both outer edges get 12.
                outRect.left = spacing - column * spacing / spanCount;
                outRect.right = (column + 1) * spacing / spanCount;

                outRect.bottom = spacing;
            } else {
                // Same example without edges: 0/8, 4/4, 8/0; only rows after the first get a top
                // gap.
                outRect.left = column * spacing / spanCount;
                outRect.right = spacing - (column + 1) * spacing / spanCount;
                if (position >= spanCount) {
                    outRect.top = spacing;
                }
            }
        } else {
            outRect.left = spacing;
            outRect.top = spacing;
            outRect.bottom = spacing;
        }
    }
}
