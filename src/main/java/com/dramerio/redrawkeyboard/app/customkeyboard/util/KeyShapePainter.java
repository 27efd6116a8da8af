/*
 * Builds key, popup and preview drawables from static state. update() must be called with a scheme
 * whose keyColor and keyShape are set before any get method runs, and setTransparency() sets the
 * fade applied to every colour. Each public getter picks a colour from the scheme's key colours
 * and passes it to paint(). paint() calls paintShape() for the rounded fill or outline, then
 * optionally wraps the result with the key gap.
 */
package com.dramerio.redrawkeyboard.app.customkeyboard.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;

import com.dramerio.redrawkeyboard.app.customkeyboard.CustomThemeScheme;
import com.dramerio.redrawkeyboard.app.customkeyboard.key.shape.CustomKeyShape;

/**
 * Paints key drawables in the shape and colours of the last scheme given to update(), with the
 * key transparency (percent) last set.
 */
public class KeyShapePainter {
    private static final int PREVIEW_SIZE_DP = 40;
    private static final int STROKE_DP = 2;

    /**
     * Shared by all callers; the last update() wins.
     */
    private static CustomThemeScheme sScheme;
    /**
     * Starts at 0, so colours keep their own alpha until a transparency is set.
     */
    private static int sTransparency;

    public static void update(CustomThemeScheme scheme) {
        sScheme = scheme;
    }

    public static void setTransparency(int transparency) {
        sTransparency = transparency;
    }

    public static Drawable getNormalDrawable(Context context) {
        return paint(context, sScheme.keyColor.baseColor, true);
    }

    public static Drawable getPressedDrawable(Context context) {
        return paint(context, sScheme.keyColor.lightColor, true);
    }

    public static Drawable getFunctionalDrawable(Context context) {
        return paint(context, sScheme.keyColor.darkColor, true);
    }

    /** The more-keys panel and key preview: light colour, no gap around it. */
    public static Drawable getPopupDrawable(Context context) {
        return paint(context, sScheme.keyColor.lightColor, false);
    }

    /** A normal key with a fixed size, for the shape list. */
    public static Drawable getPreviewDrawable(Context context) {
        // The cast holds because paintShape() always returns a GradientDrawable; no gap is applied
        // to the preview.
        final GradientDrawable drawable = (GradientDrawable) paintShape(context, sScheme.keyColor.baseColor);
        final int size = dp(context, PREVIEW_SIZE_DP);
        // Gives the drawable an intrinsic size: 40 dp at density 2.75 is 110 px square.
        drawable.setSize(size, size);
        return drawable;
    }

    private static Drawable paint(Context context, int color, boolean inset) {
        final Drawable shape = paintShape(context, color);
        final int gap = dp(context, sScheme.keyShape.inset);
        // Popups pass inset false, and keys with a 0 dp gap skip the wrapper; both return the bare
        // shape.
        return inset && gap > 0 ? new InsetDrawable(shape, gap) : shape;
    }

    private static Drawable paintShape(Context context, int color) {
        final CustomKeyShape shape = sScheme.keyShape;
        // Scales the colour's own alpha by the remaining opacity: an opaque 255 with 30 percent
        // transparency gives 255 * 70 / 100 = 178 by integer division. The clamp keeps
        // transparency values above 100 or below 0 within 0 to 255.
        final int alpha = Math.max(0, Math.min(255, Color.alpha(color) * (100 - sTransparency) / 100));
        final int painted = Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
        final GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(dp(context, shape.cornerRadius));
        // Outline keys get a transparent fill and a 2 dp stroke in the faded colour instead of a
        // filled body.
        if (shape.outline) {
            drawable.setColor(Color.TRANSPARENT);
            drawable.setStroke(dp(context, STROKE_DP), painted);
        } else {
            drawable.setColor(painted);
        }
        return drawable;
    }

    private static int dp(Context context, int dp) {
        // Rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5, which rounds to 5.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
