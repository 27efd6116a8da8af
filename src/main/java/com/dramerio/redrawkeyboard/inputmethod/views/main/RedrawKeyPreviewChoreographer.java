/*
 * Positions and recycles the popup views that show a pressed key above the keyboard. A view is
 * found first among the previews already showing for that key, then in a free pool, and only when
 * both come up empty is a new one inflated, which takes the stored theme, typeface and label size.
 * A preview enters the showing map when its show animation starts and goes back to the free pool
 * when its hide animation finishes, so these listener callbacks drive all bookkeeping. The theme,
 * typeface and text size setters update every pooled and showing preview and keep the value for
 * previews inflated later.
 */
package com.dramerio.redrawkeyboard.inputmethod.views.main;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;

import com.android.inputmethod.keyboard.Key;
import com.android.inputmethod.latin.common.CoordinateUtils;
import com.android.inputmethod.latin.utils.ViewLayoutUtils;
import com.dramerio.redrawkeyboard.themes.KeyboardThemeResources;
import com.dramerio.redrawkeyboard.utils.MathUtils;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

/**
 * Keyboard key preview choreographer which lays out key preview in the screen and show/dismiss them
 * as needed w/ or w/o animations.
 */
public class RedrawKeyPreviewChoreographer implements RedrawKeyPreview.PreviewAnimationListener {
    private final ViewGroup mKeyPreviewsParentView;

    /**
     * Idle previews, reused before any new view is inflated.
     */
    private final Deque<RedrawKeyPreview> mFreeKeyPreviewViews = new ArrayDeque<>();
    /**
     * At most one preview per key; a preview is added here only when its show animation starts.
     */
    private final Map<Key, RedrawKeyPreview> mShowingKeyPreviewViews = new HashMap<>();

    private KeyboardThemeResources mThemeResources;
    private Typeface mTypeface;
    private float mPreviewLabelTextSize;

    public RedrawKeyPreviewChoreographer(final ViewGroup keyPreviewsParentView) {
        mKeyPreviewsParentView = keyPreviewsParentView;
    }

    public void setKeyboardTheme(final KeyboardThemeResources themeResources) {
        for (final RedrawKeyPreview keyPreview : mFreeKeyPreviewViews) {
            keyPreview.setKeyboardTheme(themeResources);
        }
        for (final RedrawKeyPreview keyPreview : mShowingKeyPreviewViews.values()) {
            keyPreview.setKeyboardTheme(themeResources);
        }
        mThemeResources = themeResources;
    }

    public void setPreviewLabelTypeface(final Typeface typeface) {
        for (final RedrawKeyPreview keyPreview : mFreeKeyPreviewViews) {
            keyPreview.setTypeface(typeface);
        }
        for (final RedrawKeyPreview keyPreview : mShowingKeyPreviewViews.values()) {
            keyPreview.setTypeface(typeface);
        }
        mTypeface = typeface;
    }

    public void setPreviewLabelTextSize(final float pixel) {
        for (final RedrawKeyPreview keyPreview : mFreeKeyPreviewViews) {
            keyPreview.setLabelTextSize(pixel);
        }
        for (final RedrawKeyPreview keyPreview : mShowingKeyPreviewViews.values()) {
            keyPreview.setLabelTextSize(pixel);
        }
        mPreviewLabelTextSize = pixel;
    }

    /**
     * Sizes the preview from the key and its measured content, places it above the key, and shows
     * it; originCoordinates is the keyboard's offset in the parent, and right sets the right-hand
     * limit for the preview's X.
     */
    public void showKeyPreview(final Key key, final int[] originCoordinates, int right, boolean animation) {
        final RedrawKeyPreview keyPreviewView = getKeyPreviewView(key);
        if (keyPreviewView == null) {
            return;
        }
        keyPreviewView.setKey(key);

        keyPreviewView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        float previewWidth, previewHeight;
        // Portrait scales the key up (a 100x150 key gives 130x180); landscape narrows it to 0.9 of
        // the width and keeps the height at least that width.
        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            previewWidth = key.getWidth() * 1.3f;
            previewHeight = key.getHeight() * 1.2f;
        } else {
            previewWidth = key.getWidth() * .9f;
            previewHeight = Math.max(previewWidth, key.getHeight() * 1.1f);

        }
        // The measured size wins when larger, so the label is never cut off by the scaled key
        // size.
        final float keyDrawWidth = Math.max(previewWidth, keyPreviewView.getMeasuredWidth());
        final float keyDrawHeight = Math.max(previewHeight, keyPreviewView.getMeasuredHeight());
        // Centres the preview over the key: with key X 40, width 100, origin X 0 and draw width
        // 130, previewX is 40 - 15 = 25, and its bottom edge sits on the key's top.
        final float previewX = key.getX() + CoordinateUtils.x(originCoordinates) - (keyDrawWidth - key.getWidth()) / 2;
        final float previewY = key.getY() + CoordinateUtils.y(originCoordinates) - keyDrawHeight;
        // The X is passed to MathUtils.clamp with bounds from the origin X to origin X + right -
        // keyDrawWidth, so a preview for an edge key is held within that span.
        ViewLayoutUtils.placeViewAt(keyPreviewView, (int) MathUtils.clamp(previewX,
                CoordinateUtils.x(originCoordinates),
                CoordinateUtils.x(originCoordinates) + right - keyDrawWidth),
                (int) previewY, (int) keyDrawWidth, (int) keyDrawHeight);
        // A bottom-centre pivot anchors any scale or rotation of the view at the key it grows
        // from.
        keyPreviewView.setPivotX(keyDrawWidth / 2);
        keyPreviewView.setPivotY(keyDrawHeight);
        keyPreviewView.show(animation);
    }

    /**
     * Does nothing for a key with no entry in the showing map.
     */
    public void dismissKeyPreview(final Key key, boolean animation) {
        final RedrawKeyPreview keyPreviewView = mShowingKeyPreviewViews.get(key);
        if (keyPreviewView != null) {
            keyPreviewView.hide(animation);
        }
    }

    @Override
    public void onStartedShowAnimation(final RedrawKeyPreview keyPreview) {
        keyPreview.setVisibility(View.VISIBLE);
        // Registered by its own key, so dismissKeyPreview and getKeyPreviewView can find it.
        mShowingKeyPreviewViews.put(keyPreview.getKey(), keyPreview);
    }

    @Override
    public void onFinishedShowAnimation(final RedrawKeyPreview keyPreview) {
    }

    @Override
    public void onStartedHideAnimation(final RedrawKeyPreview keyPreview) {
    }

    @Override
    public void onFinishedHideAnimation(final RedrawKeyPreview keyPreview) {
        // Moves the preview from showing to free, so the next request can reuse it.
        mShowingKeyPreviewViews.remove(keyPreview.getKey());
        keyPreview.setVisibility(View.INVISIBLE);
        mFreeKeyPreviewViews.add(keyPreview);
    }

    private RedrawKeyPreview getKeyPreviewView(final Key key) {
        // Removing the entry is safe because onStartedShowAnimation puts it back when it is shown
        // again.
        RedrawKeyPreview keyPreview = mShowingKeyPreviewViews.remove(key);
        if (keyPreview != null) {
            return keyPreview;
        }
        keyPreview = mFreeKeyPreviewViews.poll();
        if (keyPreview != null) {
            return keyPreview;
        }
        // The new view gets the stored settings and this object as listener, and is added with 0x0
        // layout params; placeViewAt sets its real size later.
        keyPreview = RedrawKeyPreview.inflate(getContext(), mKeyPreviewsParentView);
        keyPreview.setKeyboardTheme(mThemeResources);
        keyPreview.setLabelTextSize(mPreviewLabelTextSize);
        keyPreview.setTypeface(mTypeface);
        keyPreview.setAnimationListener(this);
        mKeyPreviewsParentView.addView(keyPreview, ViewLayoutUtils.newLayoutParam(
                mKeyPreviewsParentView, 0, 0));
        return keyPreview;
    }

    private Context getContext() {
        return mKeyPreviewsParentView.getContext();
    }
}
