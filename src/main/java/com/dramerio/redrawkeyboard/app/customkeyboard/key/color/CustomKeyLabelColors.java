/*
 * Wraps a single label colour as a list item, with a copy constructor so a copy can be edited
 * separately.
 */
package com.dramerio.redrawkeyboard.app.customkeyboard.key.color;

/**
 * The label colour of the letter keys of a custom theme.
 */
public class CustomKeyLabelColors {
    public int color;

    public CustomKeyLabelColors(int color) {
        this.color = color;
    }

    public CustomKeyLabelColors(CustomKeyLabelColors other) {
        this(other.color);
    }
}
