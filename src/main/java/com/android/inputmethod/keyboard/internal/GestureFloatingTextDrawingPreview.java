/*
 * Draws one text string in a filled rounded box centred above the last finger position, with sizes
 * and colours read once from the MainKeyboardView attributes. setText and setPreviewPosition store
 * the text and the finger position and ask the drawing view to redraw; drawPreview, run by that
 * view, turns them into the box. dismiss schedules dismissWithoutDelay on the view's message queue
 * after the linger time, and clearing the text is what hides the box. Nothing is redrawn or posted
 * until setDrawingView has given a view.
 */
package com.android.inputmethod.keyboard.internal;

import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.android.inputmethod.keyboard.PointerTracker;
import com.android.inputmethod.latin.R;
import com.android.inputmethod.latin.common.CoordinateUtils;
import com.android.inputmethod.latin.common.StringUtils;

/**
 * The word a gesture is making, in a rounded box above the finger (the input logic hands the
 * word to MainKeyboardView.showGestureFloatingPreviewText). It stays a moment after the gesture.
 */
public final class GestureFloatingTextDrawingPreview implements DrawingPreviewPlacerView.Preview {
    private final float mTextSize;
    private final int mTextColor;
    private final float mTextOffset;
    private final int mColor;
    private final float mHorizontalPadding;
    private final float mVerticalPadding;
    private final float mRoundRadius;
    /**
     * Milliseconds that dismiss waits before clearing the text; 0 when the attribute is absent,
     * which clears on the next pass of the view's message queue.
     */
    private final int mLingerTimeout;
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBoxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBox = new RectF();
    private final int[] mFingerCoords = CoordinateUtils.newInstance();
    /**
     * One shared Runnable, so removeCallbacks in dismiss finds and drops a dismissal that is still
     * pending.
     */
    private final Runnable mDismiss = new Runnable() {
        @Override
        public void run() {
            dismissWithoutDelay();
        }
    };
    private String mText;
    private View mView;

    public GestureFloatingTextDrawingPreview(final TypedArray a) {
        mTextSize = a.getDimension(R.styleable.MainKeyboardView_gestureFloatingPreviewTextSize, 0f);
        mTextColor = a.getColor(R.styleable.MainKeyboardView_gestureFloatingPreviewTextColor,
                Color.WHITE);
        mTextOffset = a.getDimension(
                R.styleable.MainKeyboardView_gestureFloatingPreviewTextOffset, 0f);
        mColor = a.getColor(R.styleable.MainKeyboardView_gestureFloatingPreviewColor, Color.BLACK);
        mHorizontalPadding = a.getDimension(
                R.styleable.MainKeyboardView_gestureFloatingPreviewHorizontalPadding, 0f);
        mVerticalPadding = a.getDimension(
                R.styleable.MainKeyboardView_gestureFloatingPreviewVerticalPadding, 0f);
        mRoundRadius = a.getDimension(
                R.styleable.MainKeyboardView_gestureFloatingPreviewRoundRadius, 0f);
        mLingerTimeout = a.getInt(
                R.styleable.MainKeyboardView_gestureFloatingPreviewTextLingerTimeout, 0);
        // Centre alignment makes the x passed to drawText the middle of the text, which matches
        // the box centred on the finger.
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setDrawingView(final View view) {
        mView = view;
    }

    public void setText(final String text) {
        mText = text;
        invalidate();
    }

    /** The box follows the finger while the gesture goes on. */
    public void setPreviewPosition(final PointerTracker tracker) {
        tracker.getLastCoordinates(mFingerCoords);
        invalidate();
    }

    /** The gesture ended: the box goes after the linger time. */
    public void dismiss() {
        if (mView != null) {
            // Dropping the pending dismissal first means repeated dismiss calls restart the linger
            // time instead of stacking several clears.
            mView.removeCallbacks(mDismiss);
            mView.postDelayed(mDismiss, mLingerTimeout);
        }
    }

    public void dismissWithoutDelay() {
        // A null text makes drawPreview return at once, so the box disappears on the next redraw.
        mText = null;
        invalidate();
    }

    private void invalidate() {
        if (mView != null) {
            mView.invalidate();
        }
    }

    @Override
    public void drawPreview(final Canvas canvas) {
        if (StringUtils.isEmpty(mText)) {
            return;
        }
        mTextPaint.setTextSize(mTextSize);
        mTextPaint.setColor(mTextColor);
        // Box size example: text measuring 40 px with horizontal padding 8 and vertical padding 4
        // at text size 20 gives a box 56 wide and 28 high.
        final float width = mTextPaint.measureText(mText) + mHorizontalPadding * 2;
        final float height = mTextSize + mVerticalPadding * 2;
        final float centerX = CoordinateUtils.x(mFingerCoords);
        // The box's bottom edge sits mTextOffset above the finger's y, and the box grows upward
        // from there.
        final float bottom = CoordinateUtils.y(mFingerCoords) - mTextOffset;
        mBox.set(centerX - width / 2, bottom - height, centerX + width / 2, bottom);
        mBoxPaint.setColor(mColor);
        canvas.drawRoundRect(mBox, mRoundRadius, mRoundRadius, mBoxPaint);
        // Lowers the centre by half of ascent plus descent (ascent is negative), which puts the
        // glyphs' vertical middle on the box's centre line.
        canvas.drawText(mText, centerX,
                mBox.centerY() - (mTextPaint.ascent() + mTextPaint.descent()) / 2, mTextPaint);
    }
}
