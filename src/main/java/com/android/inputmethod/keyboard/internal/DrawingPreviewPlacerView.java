/*
 * Places previews and panels, as its children, over the window content. It also draws registered
 * previews by moving the canvas from its own origin to the keyboard view's origin, which
 * setKeyboardViewGeometry must supply beforehand. The offset is computed again on every draw from
 * this view's current window position, so each preview draws in keyboard view coordinates without
 * knowing where this layer sits. Previews stay registered for the life of the view, and adding the
 * same one twice has no effect.
 */
package com.android.inputmethod.keyboard.internal;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.android.inputmethod.latin.common.CoordinateUtils;

import java.util.ArrayList;

/**
 * A transparent layer over the window content that holds the key previews and more-keys panels
 * (as children placed by their margins) and draws the previews of a keyboard view (gesture trail)
 * over it.
 */
public final class DrawingPreviewPlacerView extends FrameLayout {
    /** Something drawn over the keyboard, in keyboard view coordinates. */
    public interface Preview {
        void drawPreview(Canvas canvas);
    }

    private final int[] mKeyboardViewOrigin = CoordinateUtils.newInstance();
    private final ArrayList<Preview> mPreviews = new ArrayList<>();

    public DrawingPreviewPlacerView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // FrameLayout skips onDraw by default; without this the previews would never be drawn.
        setWillNotDraw(false);
    }

    public void setHardwareAcceleratedDrawingEnabled(final boolean enabled) {
        // A hardware layer caches this view's drawing; LAYER_TYPE_NONE draws it directly.
        setLayerType(enabled ? LAYER_TYPE_HARDWARE : LAYER_TYPE_NONE, null);
    }

    public void addPreview(final Preview preview) {
        // A preview already in the list is not added again, so it is never drawn twice per frame.
        if (!mPreviews.contains(preview)) {
            mPreviews.add(preview);
        }
    }

    /** Where the keyboard view is (in this view's window) and its size. */
    public void setKeyboardViewGeometry(final int[] originCoords, final int width,
            final int height) {
        // Only the origin is kept, copied into this view's own array, so later changes to the
        // caller's array have no effect.
        CoordinateUtils.set(mKeyboardViewOrigin, CoordinateUtils.x(originCoords),
                CoordinateUtils.y(originCoords));
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        if (mPreviews.isEmpty()) {
            return;
        }
        final int[] myOrigin = CoordinateUtils.newInstance();
        getLocationInWindow(myOrigin);
        // Example: keyboard view at (0, 800) and this view at (0, 100) give dx 0 and dy 700, so a
        // preview point at keyboard y 10 lands at y 710 here.
        final int dx = CoordinateUtils.x(mKeyboardViewOrigin) - CoordinateUtils.x(myOrigin);
        final int dy = CoordinateUtils.y(mKeyboardViewOrigin) - CoordinateUtils.y(myOrigin);
        canvas.translate(dx, dy);
        for (final Preview preview : mPreviews) {
            preview.drawPreview(canvas);
        }
        // The canvas is moved back because the children are drawn on the same canvas after onDraw
        // and must not inherit the shift.
        canvas.translate(-dx, -dy);
    }
}
