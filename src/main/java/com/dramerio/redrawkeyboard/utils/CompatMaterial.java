/*
 * Sets the status bar color and the view transition names used by shared-element launches.
 */
package com.dramerio.redrawkeyboard.utils;

import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.view.ViewCompat;

/**
 * Material (API 21+) window and transition helpers.
 */
public class CompatMaterial {

    public static void setStatusBarColor(Window window, int color) {
        // Without this flag the window does not draw the status bar background, so the color set
        // next would not show.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    public static void setViewTransitionName(View view, String name) {
        ViewCompat.setTransitionName(view, name);
    }
}
