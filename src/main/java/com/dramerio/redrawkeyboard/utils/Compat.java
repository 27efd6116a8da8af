/*
 * Wraps framework calls in AndroidX compatibility helpers, so callers get drawables, colors,
 * attachment state and shared-element launches the same way on every supported API level.
 */
package com.dramerio.redrawkeyboard.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.Pair;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

/**
 * Small helpers over the framework calls that changed between API levels.
 */
public class Compat {

    public static Drawable getDrawable(Context context, int resId) {
        return ContextCompat.getDrawable(context, resId);
    }

    public static int getColor(Context context, int resId) {
        return ContextCompat.getColor(context, resId);
    }

    public static boolean isAttachedToWindow(View view) {
        return ViewCompat.isAttachedToWindow(view);
    }

    /**
     * Calls View.setBackground directly, so this needs API 16 or later.
     */
    public static void setViewBackgroundDrawable(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

    /**
     * Starts the activity with a shared-element transition over the given views (the views carry
     * the transition names), asking for the result with the given request code.
     */
    public static void startActivityWithTransition(Activity activity, Intent intent, int requestCode,
                                                   View view1, View view2, String name1, String name2) {
        // Each view is paired with its transition name; the started activity must give its
        // matching views the same names (see CompatMaterial.setViewTransitionName) for the shared
        // elements to animate.
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity,
                new androidx.core.util.Pair<>(view1, name1), new androidx.core.util.Pair<>(view2, name2));
        // The result comes back to the activity's onActivityResult under requestCode.
        ActivityCompat.startActivityForResult(activity, intent, requestCode, options.toBundle());
    }
}
