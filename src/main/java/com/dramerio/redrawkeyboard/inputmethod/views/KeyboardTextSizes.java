/*
 * Immutable holder of four pixel text sizes, set once in the constructor and only read afterwards.
 * Nothing checks them, so zero or negative values pass through unchanged.
 */
package com.dramerio.redrawkeyboard.inputmethod.views;

/**
 * Text sizes in pixels for the keys: single characters, longer labels, hints and the key
 * preview.
 */
public class KeyboardTextSizes {
    private final int mCharTextSize;
    private final int mLabelTextSize;
    private final int mHintTextSize;
    private final int mPreviewTextSize;

    /**
     * Arguments follow the getters' order: char, label, hint, preview; all are ints, so swapping
     * two still compiles.
     */
    public KeyboardTextSizes(final int charTextSize, final int labelTextSize,
                             final int hintTextSize, final int previewTextSize) {
        mCharTextSize = charTextSize;
        mLabelTextSize = labelTextSize;
        mHintTextSize = hintTextSize;
        mPreviewTextSize = previewTextSize;
    }

    public int getCharTextSize() {
        return mCharTextSize;
    }

    public int getLabelTextSize() {
        return mLabelTextSize;
    }

    public int getHintTextSize() {
        return mHintTextSize;
    }

    public int getPreviewTextSize() {
        return mPreviewTextSize;
    }
}
