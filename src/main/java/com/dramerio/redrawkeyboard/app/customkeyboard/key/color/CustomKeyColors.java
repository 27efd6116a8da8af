/*
 * Holds one key colour set as three fill colours and three matching font colours. KeyShapePainter
 * fills keys from the fill colours, and CustomThemeScheme picks text colours from the font
 * colours.
 */
package com.dramerio.redrawkeyboard.app.customkeyboard.key.color;

/**
 * Key colours of a custom theme: base for letter keys, light for pressed keys and popups, dark for
 * functional keys, each with its font colour.
 */
public class CustomKeyColors {
    public int baseColor;
    public int lightColor;
    public int darkColor;
    public int baseFontColor;
    public int lightFontColor;
    public int darkFontColor;

    public CustomKeyColors(int baseColor, int lightColor, int darkColor,
                           int baseFontColor, int lightFontColor, int darkFontColor) {
        this.baseColor = baseColor;
        this.lightColor = lightColor;
        this.darkColor = darkColor;
        this.baseFontColor = baseFontColor;
        this.lightFontColor = lightFontColor;
        this.darkFontColor = darkFontColor;
    }

    /**
     * Copies field by field, so edits to the copy leave the original unchanged.
     */
    public CustomKeyColors(CustomKeyColors other) {
        this(other.baseColor, other.lightColor, other.darkColor,
                other.baseFontColor, other.lightFontColor, other.darkFontColor);
    }
}
