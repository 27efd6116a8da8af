/*
 * Holds one background choice: six colours kept as public ints, plus an optional picture.
 * getBackground() returns the picture in place of the base colour while image mode is on and a
 * picture is set.
 */
package com.dramerio.redrawkeyboard.app.customkeyboard.background;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

/**
 * A custom theme background: a solid colour set (base for the keyboard, light and dark shades,
 * each with a readable font colour), optionally shown as the user's picture instead.
 */
public class CustomBackground {
    public String name;
    public int baseColor;
    public int lightColor;
    public int darkColor;
    public int baseFontColor;
    public int lightFontColor;
    public int darkFontColor;
    private Drawable mImage;
    private boolean mUseImage;

    public CustomBackground(String name, int baseColor, int lightColor, int darkColor,
                            int baseFontColor, int lightFontColor, int darkFontColor) {
        this.name = name;
        this.baseColor = baseColor;
        this.lightColor = lightColor;
        this.darkColor = darkColor;
        this.baseFontColor = baseFontColor;
        this.lightFontColor = lightFontColor;
        this.darkFontColor = darkFontColor;
    }

    /**
     * Copies the colours and the image mode; the Drawable reference is shared, not duplicated.
     */
    public CustomBackground(CustomBackground other) {
        this(other.name, other.baseColor, other.lightColor, other.darkColor,
                other.baseFontColor, other.lightFontColor, other.darkFontColor);
        mImage = other.mImage;
        mUseImage = other.mUseImage;
    }

    public Drawable getBackground() {
        // Solid mode builds a new ColorDrawable on each call.
        return isBackgroundImage() ? mImage : new ColorDrawable(baseColor);
    }

    public void setBackgroundImage(Drawable image) {
        mImage = image;
        // Passing null still turns image mode on, but isBackgroundImage() stays false, so the base
        // colour shows.
        mUseImage = true;
    }

    /**
     * Shows the base colour; the picture is kept.
     */
    public void setBackgroundSolid() {
        mUseImage = false;
    }

    public boolean isBackgroundImage() {
        // Both checks are needed: image mode with no picture falls back to the solid colour.
        return mUseImage && mImage != null;
    }
}
