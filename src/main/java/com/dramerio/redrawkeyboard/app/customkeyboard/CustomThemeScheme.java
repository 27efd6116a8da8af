/*
 * Groups the selected background, key colours, label colour, shape and transparency of a custom
 * theme. The getters map each kind of keyboard text to one of those colours. They read keyColor or
 * keyLabelColor directly, so those fields must be set before any getter is called.
 */
package com.dramerio.redrawkeyboard.app.customkeyboard;

import com.dramerio.redrawkeyboard.app.customkeyboard.background.CustomBackground;
import com.dramerio.redrawkeyboard.app.customkeyboard.key.color.CustomKeyColors;
import com.dramerio.redrawkeyboard.app.customkeyboard.key.color.CustomKeyLabelColors;
import com.dramerio.redrawkeyboard.app.customkeyboard.key.shape.CustomKeyShape;

/**
 * The parts a custom theme is built from. transparency is the key transparency in percent.
 */
public class CustomThemeScheme {
    public CustomBackground background;
    public CustomKeyColors keyColor;
    public CustomKeyLabelColors keyLabelColor;
    public CustomKeyShape keyShape;
    /**
     * KeyShapePainter does not read this field; it uses the value given to its own
     * setTransparency().
     */
    public int transparency;

    /** Letter key labels. */
    public int getLabelColor() {
        return keyLabelColor.color;
    }

    /** Icons on letter keys (the emoji symbol). */
    public int getNormalFont() {
        return keyColor.baseFontColor;
    }

    /** Labels and symbols of functional keys. */
    public int getFunctionalFont() {
        return keyColor.darkFontColor;
    }

    /** Labels of pressed functional keys, which take the light colour. */
    public int getPressedFont() {
        return keyColor.lightFontColor;
    }

    /**
     * Same colour as getNormalFont().
     */
    public int getMoreNormalFont() {
        return keyColor.baseFontColor;
    }

    /**
     * Same colour as getPressedFont() and getPopupFont().
     */
    public int getMorePressedFont() {
        return keyColor.lightFontColor;
    }

    /** The key preview popup label. */
    public int getPopupFont() {
        return keyColor.lightFontColor;
    }
}
