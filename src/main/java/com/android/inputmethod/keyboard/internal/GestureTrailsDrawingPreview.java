/*
 * Draws a gesture's path as short line segments whose width and opacity depend on how long ago
 * each point was recorded. setPreviewPosition takes the tracker's points and turns their times,
 * which count from the gesture's start, into uptimes by pinning the newest point to now.
 * drawPreview then measures each segment's age against the fadeout delay and duration. While any
 * segment is still inside its lifetime, drawPreview schedules another redraw of the drawing view,
 * so the trail keeps fading after input stops and the loop ends by itself once every segment has
 * expired.
 */
package com.android.inputmethod.keyboard.internal;

import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.View;

import com.android.inputmethod.keyboard.PointerTracker;
import com.android.inputmethod.latin.R;
import com.android.inputmethod.latin.common.InputPointers;

/**
 * The trail a gesture leaves: a line through the gesture's points, thinner and fainter with age,
 * that fades out after the finger lifts.
 */
public final class GestureTrailsDrawingPreview implements DrawingPreviewPlacerView.Preview {
    public static final class DrawingParams {
        /** The theme sets this (RedrawKeyboardView.setKeyboardTheme). */
        public int mTrailColor;
        /**
         * Width of a fresh segment and of one at the very end of its fadeout; drawPreview
         * interpolates linearly between the two.
         */
        public final float mTrailStartWidth;
        public final float mTrailEndWidth;
        /** Opacity of the trail's body, and width of its shadow, in parts of the width. */
        public final float mTrailBodyRatio;
        public final float mTrailShadowRatio;
        /**
         * Milliseconds a segment stays at full width and opacity, then milliseconds over which it
         * fades out; their sum is a segment's lifetime.
         */
        public final int mFadeoutStartDelay;
        public final int mFadeoutDuration;
        /**
         * Milliseconds between redraws while part of the trail is still visible; 20 when the
         * attribute is absent.
         */
        public final int mUpdateInterval;

        DrawingParams(final TypedArray a) {
            mTrailColor = a.getColor(R.styleable.MainKeyboardView_gestureTrailColor, Color.BLUE);
            mTrailStartWidth = a.getDimension(R.styleable.MainKeyboardView_gestureTrailStartWidth, 0f);
            mTrailEndWidth = a.getDimension(R.styleable.MainKeyboardView_gestureTrailEndWidth, 0f);
            // The attribute is a percentage, so 100 becomes 1.0 and 50 becomes 0.5.
            mTrailBodyRatio = a.getInt(R.styleable.MainKeyboardView_gestureTrailBodyRatio, 100) / 100f;
            mTrailShadowRatio = a.getInt(
                    R.styleable.MainKeyboardView_gestureTrailShadowRatio, 0) / 100f;
            mFadeoutStartDelay = a.getInt(
                    R.styleable.MainKeyboardView_gestureTrailFadeoutStartDelay, 0);
            mFadeoutDuration = a.getInt(R.styleable.MainKeyboardView_gestureTrailFadeoutDuration, 0);
            mUpdateInterval = a.getInt(R.styleable.MainKeyboardView_gestureTrailUpdateInterval, 20);
        }
    }

    private final DrawingParams mDrawingParams;
    private final InputPointers mPoints = new InputPointers(64);
    private final Paint mPaint = new Paint();
    /**
     * Uptime at which the gesture started, worked out backwards so that mGestureDownTime +
     * times[i] is the uptime of point i.
     */
    private long mGestureDownTime;
    private View mView;
    private boolean mEnabled = true;

    public GestureTrailsDrawingPreview(final TypedArray mainKeyboardViewAttr) {
        mDrawingParams = new DrawingParams(mainKeyboardViewAttr);
        mPaint.setAntiAlias(true);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStyle(Paint.Style.STROKE);
    }

    public DrawingParams getDrawingParams() {
        return mDrawingParams;
    }

    public void setEnabled(final boolean enabled) {
        mEnabled = enabled;
    }

    /** The view that draws this preview; it is redrawn while the trail fades. */
    public void setDrawingView(final View view) {
        mView = view;
    }

    /** Takes the tracker's gesture points so far (times relative to the gesture's start). */
    public void setPreviewPosition(final PointerTracker tracker) {
        if (!mEnabled) {
            return;
        }
        final InputPointers points = tracker.getGesturePoints();
        mPoints.set(points);
        final int size = points.getPointerSize();
        if (size > 0) {
            // Example: if the newest point was recorded 300 ms into the gesture and the uptime is
            // now 10300, the gesture started at 10000.
            mGestureDownTime = SystemClock.uptimeMillis() - points.getTimes()[size - 1];
        }
        if (mView != null) {
            mView.invalidate();
        }
    }

    @Override
    public void drawPreview(final Canvas canvas) {
        final int size = mPoints.getPointerSize();
        // A line needs two points, since each segment runs from point i-1 to point i.
        if (!mEnabled || size < 2) {
            return;
        }
        final DrawingParams p = mDrawingParams;
        final long now = SystemClock.uptimeMillis();
        final int lifetime = p.mFadeoutStartDelay + p.mFadeoutDuration;
        final int[] xs = mPoints.getXCoordinates();
        final int[] ys = mPoints.getYCoordinates();
        final int[] times = mPoints.getTimes();
        boolean visible = false;
        for (int i = 1; i < size; i++) {
            // A segment's age is the age of its later point; segments past their lifetime are
            // skipped rather than drawn transparent.
            final long age = now - (mGestureDownTime + times[i]);
            if (age >= lifetime) {
                continue;
            }
            visible = true;
            // fade is 0 while the age is within the start delay and climbs towards 1 over the
            // duration; Math.max keeps a zero duration from dividing by zero. Example: delay 100,
            // duration 200, age 200 gives fade 0.5, so the width is halfway between start and end
            // and the alpha is half the colour's.
            final float fade = age <= p.mFadeoutStartDelay ? 0f
                    : (age - p.mFadeoutStartDelay) / (float) Math.max(1, p.mFadeoutDuration);
            final float width = p.mTrailStartWidth + (p.mTrailEndWidth - p.mTrailStartWidth) * fade;
            final int alpha = (int) (Color.alpha(p.mTrailColor) * (1f - fade));
            mPaint.setColor(p.mTrailColor);
            if (p.mTrailShadowRatio > 0f) {
                // A wide faint line under the body.
                mPaint.setAlpha(alpha / 4);
                mPaint.setStrokeWidth(width * p.mTrailShadowRatio);
                canvas.drawLine(xs[i - 1], ys[i - 1], xs[i], ys[i], mPaint);
            }
            // The body's alpha is the faded alpha scaled by mTrailBodyRatio, while the shadow
            // above uses a quarter of the faded alpha.
            mPaint.setAlpha((int) (alpha * p.mTrailBodyRatio));
            mPaint.setStrokeWidth(width);
            canvas.drawLine(xs[i - 1], ys[i - 1], xs[i], ys[i], mPaint);
        }
        // Redraws are posted only while some segment is still young; once all have passed the
        // lifetime nothing more is scheduled until new points arrive.
        if (visible && mView != null) {
            mView.postInvalidateDelayed(p.mUpdateInterval);
        }
    }
}
