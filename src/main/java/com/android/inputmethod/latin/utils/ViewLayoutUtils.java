/*
 * Places views absolutely inside a placer ViewGroup using margins: newLayoutParam makes params the
 * placer accepts, and placeViewAt writes the size and the left and top margins into them.
 */
package com.android.inputmethod.latin.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public final class ViewLayoutUtils {
    private ViewLayoutUtils() {
    }

    /** Layout params of the placer's own kind, so {@link #placeViewAt} can set the margins. */
    public static ViewGroup.MarginLayoutParams newLayoutParam(final ViewGroup placer,
                                                              final int width, final int height) {
        // Matching the placer's type means addView keeps the params instead of converting them,
        // and they stay MarginLayoutParams for placeViewAt.
        if (placer instanceof FrameLayout) {
            return new FrameLayout.LayoutParams(width, height);
        } else if (placer instanceof RelativeLayout) {
            return new RelativeLayout.LayoutParams(width, height);
        }
        return new ViewGroup.MarginLayoutParams(width, height);
    }

    /** Places the view at (x, y) with the given size, through its margin layout params. */
    public static void placeViewAt(final View view, final int x, final int y, final int w,
                                   final int h) {
        final ViewGroup.LayoutParams lp = view.getLayoutParams();
        // Views without margin params are left untouched.
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            final ViewGroup.MarginLayoutParams marginLayoutParams =
                    (ViewGroup.MarginLayoutParams) lp;
            marginLayoutParams.width = w;
            marginLayoutParams.height = h;
            // Example: x 10, y 20, w 100, h 50 puts the view's top-left corner at (10, 20) in a
            // 100 by 50 box; the right and bottom margins are cleared.
            marginLayoutParams.setMargins(x, y, 0, 0);
            view.setLayoutParams(marginLayoutParams);
        }
    }
}
