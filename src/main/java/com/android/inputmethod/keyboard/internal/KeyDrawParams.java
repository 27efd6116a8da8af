/*
 * Holds the typeface, text sizes and colours the base KeyboardView uses for key labels and hint
 * letters, as plain public fields set by their user.
 */
package com.android.inputmethod.keyboard.internal;

import android.graphics.Typeface;

/** How the base KeyboardView draws key texts (the themed views use the theme instead). */
public final class KeyDrawParams {
    public Typeface mTypeface = Typeface.DEFAULT;
    /** Size of a one-letter label. */
    public int mLetterSize;
    /** Size of a longer label ("ABC", ".com"). */
    public int mLabelSize;
    public int mHintLetterSize;
    public int mTextColor;
    public int mHintLabelColor;
}
