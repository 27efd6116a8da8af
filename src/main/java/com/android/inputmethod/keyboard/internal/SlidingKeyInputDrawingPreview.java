/*
 * Draws a straight line from the centre of the key where the tracker's press began to the
 * tracker's last position, with an optional wider, fainter shadow beneath it. setPreviewPosition
 * records the start key and the finger position, and drawPreview, called by the view that draws
 * the previews, reads them. No view is held here, so redrawing after a position update is left to
 * that view.
 */
package com.android.inputmethod.keyboard.internal;

import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.android.inputmethod.keyboard.Key;
import com.android.inputmethod.keyboard.PointerTracker;
import com.android.inputmethod.latin.R;
import com.android.inputmethod.latin.common.CoordinateUtils;

/** A line from the modifier key a slide began on (shift, symbols) to the finger. */
public final class SlidingKeyInputDrawingPreview implements DrawingPreviewPlacerView.Preview {
    private final int mColor;
    private final float mWidth;
    /**
     * Body and shadow widths as fractions of mWidth, read from percentage attributes: 100 becomes
     * 1.0, and a shadow ratio of 0 leaves the shadow out.
     */
    private final float mBodyRatio;
    private final float mShadowRatio;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int[] mFingerCoords = CoordinateUtils.newInstance();
    private Key mFromKey;

    public SlidingKeyInputDrawingPreview(final TypedArray mainKeyboardViewAttr) {
        mColor = mainKeyboardViewAttr.getColor(
                R.styleable.MainKeyboardView_slidingKeyInputPreviewColor, Color.GRAY);
        mWidth = mainKeyboardViewAttr.getDimension(
                R.styleable.MainKeyboardView_slidingKeyInputPreviewWidth, 0f);
        mBodyRatio = mainKeyboardViewAttr.getInt(
                R.styleable.MainKeyboardView_slidingKeyInputPreviewBodyRatio, 100) / 100f;
        mShadowRatio = mainKeyboardViewAttr.getInt(
                R.styleable.MainKeyboardView_slidingKeyInputPreviewShadowRatio, 0) / 100f;
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    /** Follows the tracker's slide; null hides the line. */
    public void setPreviewPosition(final PointerTracker tracker) {
        // A null tracker clears the start key; the old finger coordinates stay but go unread,
        // because drawPreview checks mFromKey first.
        mFromKey = tracker == null ? null : tracker.getDownKey();
        if (tracker != null) {
            tracker.getLastCoordinates(mFingerCoords);
        }
    }

    @Override
    public void drawPreview(final Canvas canvas) {
        if (mFromKey == null) {
            return;
        }
        // Example: a key at x 0 and y 300 that is 100 wide and 80 high starts the line at 50, 340.
        final float fromX = mFromKey.getX() + mFromKey.getWidth() / 2f;
        final float fromY = mFromKey.getY() + mFromKey.getHeight() / 2f;
        final float toX = CoordinateUtils.x(mFingerCoords);
        final float toY = CoordinateUtils.y(mFingerCoords);
        mPaint.setColor(mColor);
        if (mShadowRatio > 0f) {
            // A quarter of the colour's own alpha, so a half-transparent colour gives an even
            // fainter shadow.
            mPaint.setAlpha(Color.alpha(mColor) / 4);
            mPaint.setStrokeWidth(mWidth * mShadowRatio);
            canvas.drawLine(fromX, fromY, toX, toY, mPaint);
        }
        // setAlpha above replaced the alpha the colour carried, so the body sets it back before
        // its stroke on the shared paint.
        mPaint.setAlpha(Color.alpha(mColor));
        mPaint.setStrokeWidth(mWidth * mBodyRatio);
        canvas.drawLine(fromX, fromY, toX, toY, mPaint);
    }
}
