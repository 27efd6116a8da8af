/*
 * Draws a 90-degree arc and, while spinning and visible, moves it 8 degrees per frame, scheduling
 * the next frame from onDraw itself. The radius comes from setCircleRadius or from the view's
 * size, and is always kept inside the view minus the stroke width.
 */
package com.dramerio.redrawkeyboard.app.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Indeterminate progress: an arc turning round a circle.
 */
public class ProgressWheel extends View {

    private static final float DEGREES_PER_FRAME = 8f;
    private static final float ARC_LENGTH = 90f;

    private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mCircle = new RectF();
    private int mCircleRadius = -1;
    private float mAngle = 0f;
    private boolean mSpinning = true;

    public ProgressWheel(Context context) {
        this(context, null);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBarPaint.setStyle(Paint.Style.STROKE);
        // Four density-independent pixels, converted to pixels for the current screen.
        mBarPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        mBarPaint.setColor(Color.DKGRAY);
    }

    public void setBarColor(int color) {
        mBarPaint.setColor(color);
        invalidate();
    }

    /**
     * The radius in pixels; -1 fits the circle into the view.
     */
    public void setCircleRadius(int radius) {
        mCircleRadius = radius;
        invalidate();
    }

    public void spin() {
        mSpinning = true;
        invalidate();
    }

    public void stopSpinning() {
        mSpinning = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = mBarPaint.getStrokeWidth();
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The largest radius that keeps the stroke inside the view. For example, a 100x60 view
        // with a 4 px stroke gives 30 - 4 = 26.
        float fit = Math.min(getWidth(), getHeight()) / 2f - stroke;
        // A positive set radius is capped at fit; a value of -1 or 0 uses fit.
        float r = mCircleRadius > 0 ? Math.min(mCircleRadius, fit) : fit;
        // A view that is too small draws nothing, and because this returns early, the frame loop
        // stops as well.
        if (r <= 0) {
            return;
        }
        mCircle.set(cx - r, cy - r, cx + r, cy + r);
        // Subtracting 90 starts the arc at the top, since angle 0 on the canvas points to the
        // right.
        canvas.drawArc(mCircle, mAngle - 90f, ARC_LENGTH, false, mBarPaint);
        if (mSpinning && getVisibility() == VISIBLE) {
            // The modulo keeps the angle between 0 and 360. The loop continues only while the view
            // is visible, and spin() restarts it by invalidating.
            mAngle = (mAngle + DEGREES_PER_FRAME) % 360f;
            postInvalidateOnAnimation();
        }
    }
}
