/*
 * Holds one key's immutable description, built once by the layout loader, plus the one mutable
 * pressed flag that touch handling flips through onPressed and onReleased. Drawing code asks the
 * key to choose among the view's shared drawables and text parameters. Hit testing uses isOnKey
 * and squaredDistanceToEdge in keyboard coordinates. The background type decides both the drawable
 * and whether a preview shows; the code decides modifier and shift behaviour.
 */
package com.android.inputmethod.keyboard;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import com.android.inputmethod.keyboard.internal.KeyDrawParams;
import com.android.inputmethod.keyboard.internal.KeyboardIconsSet;
import com.android.inputmethod.keyboard.internal.MoreKeySpec;
import com.android.inputmethod.latin.common.Constants;
import com.android.inputmethod.latin.common.StringUtils;

/**
 * One key of a keyboard: what it types, how it is labelled and where it is (keyboard
 * coordinates, without the view's padding).
 */
public class Key {
    /** A letter or symbol: shows a key preview. */
    public static final int BACKGROUND_TYPE_NORMAL = 0;
    /** Shift, delete, enter, symbols...: no preview. */
    public static final int BACKGROUND_TYPE_FUNCTIONAL = 1;
    public static final int BACKGROUND_TYPE_SPACEBAR = 2;
    /** An empty gap; not drawn and never hit. */
    public static final int BACKGROUND_TYPE_SPACER = 3;

    private static final int[] STATE_NORMAL = {};
    /**
     * An empty state set resets a drawable that many keys share; the pressed set gives its pressed
     * look.
     */
    private static final int[] STATE_PRESSED = {android.R.attr.state_pressed};

    private final int mCode;
    private final String mLabel;
    private final String mHintLabel;
    private final String mOutputText;
    private final int mIconId;
    private final int mX;
    private final int mY;
    private final int mWidth;
    private final int mHeight;
    private final MoreKeySpec[] mMoreKeys;
    private final int mBackgroundType;
    private final boolean mRepeatable;
    private final boolean mVoiceKey;
    /**
     * The only mutable field; it starts false and is only applied to a drawable in
     * selectBackgroundDrawable, so a change shows on the next draw.
     */
    private boolean mPressed;

    public Key(final int code, final String label, final String hintLabel, final String outputText,
            final int iconId, final MoreKeySpec[] moreKeys, final int backgroundType,
            final boolean repeatable, final boolean voiceKey,
            final int x, final int y, final int width, final int height) {
        mCode = code;
        mLabel = label;
        mHintLabel = hintLabel;
        mOutputText = outputText;
        mIconId = iconId;
        mMoreKeys = moreKeys;
        mBackgroundType = backgroundType;
        mRepeatable = repeatable;
        mVoiceKey = voiceKey;
        mX = x;
        mY = y;
        mWidth = width;
        mHeight = height;
    }

    public int getCode() {
        return mCode;
    }

    public String getLabel() {
        return mLabel;
    }

    public String getHintLabel() {
        return mHintLabel;
    }

    /** The text typed by a CODE_OUTPUT_TEXT key, else null. */
    public String getOutputText() {
        return mOutputText;
    }

    public int getIconId() {
        return mIconId;
    }

    public int getX() {
        return mX;
    }

    public int getY() {
        return mY;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    /** The more keys shown on a long press, or null. */
    public MoreKeySpec[] getMoreKeys() {
        return mMoreKeys;
    }

    public boolean isSpacer() {
        return mBackgroundType == BACKGROUND_TYPE_SPACER;
    }

    public boolean isVoiceKey() {
        return mVoiceKey;
    }

    public boolean noKeyPreview() {
        // Space bar, functional and spacer keys all return true; only BACKGROUND_TYPE_NORMAL keys
        // preview.
        return mBackgroundType != BACKGROUND_TYPE_NORMAL;
    }

    public boolean isRepeatable() {
        return mRepeatable;
    }

    /** Shift and the keyboard switches: a slide that starts on them may type another key. */
    public boolean isModifier() {
        return mCode == Constants.CODE_SHIFT || mCode == Constants.CODE_SWITCH_ALPHA_SYMBOL
                || mCode == Constants.CODE_SYMBOL_SHIFT;
    }

    public boolean isShift() {
        return mCode == Constants.CODE_SHIFT;
    }

    public void onPressed() {
        mPressed = true;
    }

    public void onReleased() {
        mPressed = false;
    }

    public boolean isPressed() {
        return mPressed;
    }

    /**
     * The one of the three backgrounds that fits this key (normal for letters, noPreview for
     * functional keys, space for the space bar), put in the key's pressed state.
     */
    public Drawable selectBackgroundDrawable(final Drawable normal, final Drawable noPreview,
            final Drawable space) {
        // The view passes the same drawable objects for every key, so the state is set on each
        // call right before drawing; without it every key would be painted in whatever state the
        // previous key left.
        final Drawable background;
        if (mBackgroundType == BACKGROUND_TYPE_SPACEBAR) {
            background = space;
        } else if (mBackgroundType == BACKGROUND_TYPE_NORMAL) {
            background = normal;
        } else {
            // Spacers also land here, but the view skips them before asking.
            background = noPreview;
        }
        background.setState(mPressed ? STATE_PRESSED : STATE_NORMAL);
        return background;
    }

    public int selectTextColor(final KeyDrawParams params) {
        return params.mTextColor;
    }

    public Typeface selectTypeface(final KeyDrawParams params) {
        return params.mTypeface;
    }

    /** One code point uses the letter size, longer labels the label size. */
    public int selectTextSize(final KeyDrawParams params) {
        // For example "a" takes mLetterSize, while "abc" or "?123" take mLabelSize.
        return StringUtils.codePointCount(mLabel) == 1 ? params.mLetterSize : params.mLabelSize;
    }

    public boolean isOnKey(final int x, final int y) {
        // The bounds are half-open: a key at x=100 with width 50 covers 100..149, so two
        // neighbours that share an edge never both match.
        return x >= mX && x < mX + mWidth && y >= mY && y < mY + mHeight;
    }

    /** Squared distance from the point to the nearest point of the key (0 inside it). */
    public int squaredDistanceToEdge(final int x, final int y) {
        // On the right the gap is measured from the last pixel column. For x=100 and width 50, a
        // touch at 160 gives dx=11, a touch at 90 gives dx=10, and a touch inside gives 0.
        final int dx = x < mX ? mX - x : (x >= mX + mWidth ? x - (mX + mWidth - 1) : 0);
        final int dy = y < mY ? mY - y : (y >= mY + mHeight ? y - (mY + mHeight - 1) : 0);
        return dx * dx + dy * dy;
    }

    @Override
    public String toString() {
        // Icon-only keys have no label, so the icon's name stands in to keep the output readable.
        final String name = StringUtils.isEmpty(mLabel)
                ? KeyboardIconsSet.getIconName(mIconId) : mLabel;
        return "Key{" + name + " code=" + mCode + " " + mX + "," + mY + " " + mWidth + "x" + mHeight
                + "}";
    }
}
