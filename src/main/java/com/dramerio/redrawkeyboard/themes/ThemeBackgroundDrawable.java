package com.dramerio.redrawkeyboard.themes;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import pl.droidsonroids.gif.GifDrawable;

/**
 * Keyboard background: the portrait image, or the landscape one (when there is one) while the
 * device is in landscape, scaled to the bounds by the ScaleMode and clipped to them.
 */
public class ThemeBackgroundDrawable extends Drawable implements Drawable.Callback {

    public enum ScaleMode {
        /** Scaled to cover the bounds, keeping the aspect ratio, centred. */
        CENTER_CROP,
        /** Scaled to the bounds' height; stretched to the width when narrower, centred when wider. */
        FILL_HEIGHT_STRETCH_WIDTH
    }

    private final Context mContext;
    private final Drawable mPortrait;
    private final Drawable mLandscape;
    private final ScaleMode mScaleMode;

    public ThemeBackgroundDrawable(Context context, Drawable portrait, Drawable landscape) {
        this(context, portrait, landscape, ScaleMode.CENTER_CROP);
    }

    public ThemeBackgroundDrawable(Context context, Drawable portrait, Drawable landscape, ScaleMode scaleMode) {
        mContext = context;
        mPortrait = portrait;
        mLandscape = landscape;
        mScaleMode = scaleMode;
        mPortrait.setCallback(this);
        if (mLandscape != null) {
            mLandscape.setCallback(this);
        }
    }

    public boolean isGifDrawable() {
        return mPortrait instanceof GifDrawable || mLandscape instanceof GifDrawable;
    }

    private Drawable getCurrentImage() {
        final boolean landscape = mContext.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
        return landscape && mLandscape != null ? mLandscape : mPortrait;
    }

    @Override
    public void draw(Canvas canvas) {
        final Rect bounds = getBounds();
        final Drawable image = getCurrentImage();
        final int w = image.getIntrinsicWidth();
        final int h = image.getIntrinsicHeight();
        if (w <= 0 || h <= 0 || bounds.isEmpty()) {
            image.setBounds(bounds);
        } else {
            float scale = bounds.height() / (float) h;
            if (mScaleMode == ScaleMode.CENTER_CROP) {
                scale = Math.max(scale, bounds.width() / (float) w);
            }
            int width = Math.max(Math.round(w * scale), bounds.width());
            int height = Math.round(h * scale);
            int left = bounds.left + (bounds.width() - width) / 2;
            int top = bounds.top + (bounds.height() - height) / 2;
            image.setBounds(left, top, left + width, top + height);
        }
        canvas.save();
        canvas.clipRect(bounds);
        image.draw(canvas);
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {
        mPortrait.setAlpha(alpha);
        if (mLandscape != null) {
            mLandscape.setAlpha(alpha);
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPortrait.setColorFilter(colorFilter);
        if (mLandscape != null) {
            mLandscape.setColorFilter(colorFilter);
        }
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        invalidateSelf();
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        scheduleSelf(what, when);
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        unscheduleSelf(what);
    }
}
