/*
 * Renders a Keyboard by walking its sorted keys. For each key that is not a spacer, it moves the
 * canvas to the key's origin plus the view padding, lets the key choose one of three shared
 * background drawables and set its state, then centres the label using sizes and colours from the
 * shared KeyDrawParams. The constructor reads the style attributes once to fill those params and
 * drawables. setKeyboard swaps the model and schedules a new layout and a redraw.
 */
package com.android.inputmethod.keyboard;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.android.inputmethod.keyboard.internal.KeyDrawParams;
import com.android.inputmethod.latin.R;

/**
 * A view that shows a Keyboard: each key's background (normal, functional or space bar drawable,
 * in its pressed state) and label. Subclasses that draw with a theme override onDraw.
 */
public class KeyboardView extends View {
    private Keyboard mKeyboard;
    private final KeyDrawParams mKeyDrawParams = new KeyDrawParams();
    private final float mVerticalCorrection;
    private final Drawable mKeyBackground;
    private final Drawable mFunctionalKeyBackground;
    private final Drawable mSpacebarBackground;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public KeyboardView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KeyboardView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        // Values come from the layout attributes first, then defStyle, then the KeyboardView style
        // as the fallback.
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.KeyboardView,
                defStyle, R.style.KeyboardView);
        mKeyDrawParams.mLetterSize = a.getDimensionPixelSize(R.styleable.KeyboardView_keyLetterSize, 0);
        mKeyDrawParams.mLabelSize = a.getDimensionPixelSize(R.styleable.KeyboardView_keyLabelSize, 0);
        mKeyDrawParams.mHintLetterSize = a.getDimensionPixelSize(
                R.styleable.KeyboardView_keyHintLetterSize, 0);
        mKeyDrawParams.mTextColor = a.getColor(R.styleable.KeyboardView_keyTextColor, Color.BLACK);
        mKeyDrawParams.mHintLabelColor = a.getColor(
                R.styleable.KeyboardView_keyHintLabelColor, Color.GRAY);
        mVerticalCorrection = a.getDimension(R.styleable.KeyboardView_verticalCorrection, 0f);
        // A missing drawable becomes a transparent one, so onDraw can call setState, setBounds and
        // draw without null checks.
        mKeyBackground = orBlank(a.getDrawable(R.styleable.KeyboardView_keyBackground));
        mFunctionalKeyBackground = orBlank(
                a.getDrawable(R.styleable.KeyboardView_functionalKeyBackground));
        mSpacebarBackground = orBlank(a.getDrawable(R.styleable.KeyboardView_spacebarBackground));
        // The TypedArray must be recycled after the last read from it.
        a.recycle();
    }

    private static Drawable orBlank(final Drawable drawable) {
        return drawable != null ? drawable : new ColorDrawable(Color.TRANSPARENT);
    }

    public void setKeyboard(final Keyboard keyboard) {
        mKeyboard = keyboard;
        requestLayout();
        invalidate();
    }

    public Keyboard getKeyboard() {
        return mKeyboard;
    }

    /** Added to a touch's y to find the key the user meant. */
    public float getVerticalCorrection() {
        return mVerticalCorrection;
    }

    public KeyDrawParams getKeyDrawParams() {
        return mKeyDrawParams;
    }

    public void setHardwareAcceleratedDrawingEnabled(final boolean enabled) {
        // A hardware layer caches the drawn view for the GPU; LAYER_TYPE_NONE drops that layer.
        setLayerType(enabled ? LAYER_TYPE_HARDWARE : LAYER_TYPE_NONE, null);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        // Without a keyboard, only what View itself draws appears.
        if (mKeyboard == null) {
            return;
        }
        mPaint.setTextAlign(Paint.Align.CENTER);
        for (final Key key : mKeyboard.getSortedKeys()) {
            if (key.isSpacer()) {
                continue;
            }
            // Key coordinates leave out the padding, so it is added here to reach view
            // coordinates.
            final int x = key.getX() + getPaddingLeft();
            final int y = key.getY() + getPaddingTop();
            canvas.translate(x, y);
            final Drawable background = key.selectBackgroundDrawable(mKeyBackground,
                    mFunctionalKeyBackground, mSpacebarBackground);
            // The bounds start at 0,0 because the canvas already sits at the key's corner.
            background.setBounds(0, 0, key.getWidth(), key.getHeight());
            background.draw(canvas);
            final String label = key.getLabel();
            if (label != null) {
                mPaint.setColor(key.selectTextColor(mKeyDrawParams));
                mPaint.setTypeface(key.selectTypeface(mKeyDrawParams));
                mPaint.setTextSize(key.selectTextSize(mKeyDrawParams));
                // ascent is negative, so this centres the text box vertically: a height of 100
                // with ascent -30 and descent 8 gives a baseline of 61.
                final float baseline = (key.getHeight() - mPaint.ascent() - mPaint.descent()) / 2f;
                canvas.drawText(label, key.getWidth() / 2f, baseline, mPaint);
            }
            // Undoes the translation; without this step each key's offset would add onto the next
            // key's.
            canvas.translate(-x, -y);
        }
    }
}
