/*
 * Serializable record of one custom theme slot: the chosen component positions, the transparency,
 * the description shown in theme lists, and a flag saying whether the slot is empty.
 */
package com.dramerio.redrawkeyboard.themes.custom;

import com.dramerio.redrawkeyboard.themes.InstalledThemeDescription;

import java.io.Serializable;

/**
 * One bought place for a custom theme: the chosen component indexes (positions in the
 * ThemeComponentsLoader lists), or nothing when it is empty or its theme was removed.
 */
public class CustomSlot implements Serializable {
    /**
     * Fixed so that stored slots still deserialize after fields are added; changing it makes
     * previously stored slots unreadable.
     */
    private static final long serialVersionUID = 1L;

    public int indexBackground;
    public boolean hasImage;
    public int indexKeyColor;
    public int indexKeyLabelColor;
    public int indexKeyShape;
    public int transparency;
    public InstalledThemeDescription description;
    /**
     * Set by the empty constructor and by removeTheme; the full constructor leaves it false, so a
     * slot built with components counts as holding a theme.
     */
    private boolean mDeleted;

    /**
     * An empty slot; a theme made in it starts with the default (black) labels.
     */
    public CustomSlot() {
        mDeleted = true;
        indexKeyLabelColor = 1;
    }

    public CustomSlot(int indexBackground, boolean hasImage, int indexKeyColor, int indexKeyLabelColor,
                      int indexKeyShape, int transparency, InstalledThemeDescription description) {
        this.indexBackground = indexBackground;
        this.hasImage = hasImage;
        this.indexKeyColor = indexKeyColor;
        this.indexKeyLabelColor = indexKeyLabelColor;
        this.indexKeyShape = indexKeyShape;
        this.transparency = transparency;
        this.description = description;
    }

    public boolean isDeleted() {
        return mDeleted;
    }

    /**
     * Empties the slot; the slot itself stays bought.
     */
    public void removeTheme() {
        // Only the flag changes: the indexes and the description keep their values.
        mDeleted = true;
    }

    public InstalledThemeDescription getDescription() {
        return description;
    }
}
