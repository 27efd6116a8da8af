/*
 * Holds one key shape choice; KeyShapePainter turns its dp values into pixels when it builds key
 * drawables.
 */
package com.dramerio.redrawkeyboard.app.customkeyboard.key.shape;

/**
 * The shape of the keys of a custom theme, in dp: corner radius, the gap around each key, and
 * whether only the outline is drawn.
 */
public class CustomKeyShape {
    public int cornerRadius;
    public int inset;
    public boolean outline;

    public CustomKeyShape(int cornerRadius, int inset, boolean outline) {
        this.cornerRadius = cornerRadius;
        this.inset = inset;
        this.outline = outline;
    }

    /**
     * Copies all three fields, so the copy can be edited without touching the original.
     */
    public CustomKeyShape(CustomKeyShape other) {
        this(other.cornerRadius, other.inset, other.outline);
    }
}
