/*
 * Keeps the key preview's offset and size, fixed from the view attributes at construction,
 * together with the popup switch and the linger time, which setPopupEnabled can change later.
 * Callers read the geometry through the getVisible getters and use the other two to decide whether
 * a preview shows and how long it stays.
 */
package com.android.inputmethod.keyboard.internal;

import android.content.res.TypedArray;

import com.android.inputmethod.latin.R;

/** Size and place of the key preview popup, and whether it shows at all. */
public final class KeyPreviewDrawParams {
    private final int mOffset;
    private final int mWidth;
    private final int mHeight;
    private boolean mPopupEnabled = true;
    /**
     * Starts from the keyPreviewLingerTimeout attribute (0 if absent) and is replaced by every
     * setPopupEnabled call.
     */
    private int mLingerTimeout;

    /** Reads the keyPreview* attributes of a MainKeyboardView (not recycled here). */
    public KeyPreviewDrawParams(final TypedArray mainKeyboardViewAttr) {
        mOffset = mainKeyboardViewAttr.getDimensionPixelOffset(
                R.styleable.MainKeyboardView_keyPreviewOffset, 0);
        mWidth = mainKeyboardViewAttr.getDimensionPixelSize(
                R.styleable.MainKeyboardView_keyPreviewWidth, 0);
        mHeight = mainKeyboardViewAttr.getDimensionPixelSize(
                R.styleable.MainKeyboardView_keyPreviewHeight, 0);
        mLingerTimeout = mainKeyboardViewAttr.getInt(
                R.styleable.MainKeyboardView_keyPreviewLingerTimeout, 0);
    }

    /** Distance from the key's top to the preview's bottom (negative: above the key). */
    public int getVisibleOffset() {
        return mOffset;
    }

    public int getVisibleWidth() {
        return mWidth;
    }

    public int getVisibleHeight() {
        return mHeight;
    }

    /**
     * Sets both values together, so a call that only toggles the popup must still pass the linger
     * time it wants kept.
     */
    public void setPopupEnabled(final boolean enabled, final int lingerTimeout) {
        mPopupEnabled = enabled;
        mLingerTimeout = lingerTimeout;
    }

    public boolean isPopupEnabled() {
        return mPopupEnabled;
    }

    /** How long (ms) a preview stays after its key is released. */
    public int getLingerTimeout() {
        return mLingerTimeout;
    }
}
