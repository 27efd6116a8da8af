/*
 * Holds a single static helper that tints a drawable in place with a solid colour filter and
 * returns that same drawable.
 */
package com.android.inputmethod.keyboard;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

public class TopBarUtils {
    /**
     * Tints the icon with the colour, keeping its alpha. The drawable itself is changed, so callers
     * pass a mutated one.
     */
    public static Drawable applyFilterColorToIcon(Drawable icon, int color) {
        icon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return icon;
    }
}
