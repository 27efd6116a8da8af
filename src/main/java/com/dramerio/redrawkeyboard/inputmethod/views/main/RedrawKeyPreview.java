/*
 * Key preview popup: a frame with one label TextView that shows a key's label, takes theme
 * colours, text size and typeface, and plays inflated show and hide animators on itself. Owners
 * create it with inflate(), set a listener, then call setKey and show or hide. With animate false,
 * the listener gets the start and finish callbacks at once; with animate true, those callbacks
 * come from the animators' listeners. PreviewAnimators queues a hide behind a running show, so the
 * hide starts only after the show has ended.
 */
package com.dramerio.redrawkeyboard.inputmethod.views.main;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.inputmethod.keyboard.Key;
import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.themes.KeyboardThemeResources;
import com.dramerio.redrawkeyboard.utils.Compat;

/**
 * A view that is shown in the preview window (popup) when the user presses a key.
 */
public class RedrawKeyPreview extends FrameLayout {

    /**
     * Show decelerates and hide accelerates; each freshly inflated animator gets the matching one.
     */
    private static final Interpolator SHOW_INTERPOLATOR = new DecelerateInterpolator();
    private static final Interpolator HIDE_INTERPOLATOR = new AccelerateInterpolator();

    private final PreviewAnimators mAnimators = new PreviewAnimators();

    private TextView mLabel;
    private Key mKey;
    private PreviewAnimationListener mAnimationListener;

    /**
     * Uses the keyboard as parent for layout params without attaching to it. The cast throws
     * ClassCastException if the layout root is not a RedrawKeyPreview.
     */
    public static RedrawKeyPreview inflate(final Context context, final ViewGroup keyboard) {
        return (RedrawKeyPreview) LayoutInflater.from(context).inflate(R.layout.kbd_key_preview, keyboard, false);
    }

    public interface PreviewAnimationListener {
        public void onStartedHideAnimation(RedrawKeyPreview keyPreview);

        public void onFinishedHideAnimation(RedrawKeyPreview keyPreview);

        public void onStartedShowAnimation(RedrawKeyPreview keyPreview);

        public void onFinishedShowAnimation(RedrawKeyPreview keyPreview);
    }

    public RedrawKeyPreview(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mLabel = findViewById(R.id.label);
        // The layout must hold a TextView with id label, because every other method uses mLabel
        // without a null check.
        if (mLabel == null)
            throw new RuntimeException();
    }

    public void setAnimationListener(final PreviewAnimationListener listener) {
        mAnimationListener = listener;
    }

    /**
     * newDrawable() gives this view its own drawable instance instead of the theme's object. The
     * label colour changes only when a preview background exists.
     */
    public void setKeyboardTheme(final KeyboardThemeResources themeResources) {
        if (themeResources.keyPreview.background != null) {
            Compat.setViewBackgroundDrawable(this, themeResources.keyPreview.background.getConstantState().newDrawable());
            mLabel.setTextColor(themeResources.keyPreview.labelColor);
        }

        invalidate();
    }

    /**
     * The size is in pixels, not sp.
     */
    public void setLabelTextSize(final float textSize) {
        mLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    public void setTypeface(final Typeface typeface) {
        mLabel.setTypeface(typeface);
    }

    public Key getKey() {
        return mKey;
    }

    public void setKey(final Key key) {
        mKey = key;
        mLabel.setText(key.getLabel());
    }

    public void show(final boolean animate) {
        if (animate) {
            mAnimators.show();
        } else if (mAnimationListener != null) {
            mAnimators.stop();
            mAnimationListener.onStartedShowAnimation(this);
            mAnimationListener.onFinishedShowAnimation(this);
        }
    }

    public void hide(final boolean animate) {
        if (animate) {
            mAnimators.hide();
        } else if (mAnimationListener != null) {
            mAnimators.stop();
            mAnimationListener.onStartedHideAnimation(this);
            mAnimationListener.onFinishedHideAnimation(this);
        }
    }

    /**
     * Holds the current show and hide animators. show() calls stop() first, and so does hide()
     * unless a show is still running, so at most one fresh animator of each kind is active.
     */
    private class PreviewAnimators extends AnimatorListenerAdapter {
        /**
         * Null until the first show or hide; replaced on each call, with the old one cancelled by
         * stop() unless a hide is waiting on a running show.
         */
        private Animator mShowAnimator;
        private Animator mHideAnimator;

        private final Animator.AnimatorListener mShowAnimatorListener = new ShowAnimatorListener();
        private final Animator.AnimatorListener mHideAnimatorListener = new HideAnimatorListener();

        public void show() {
            stop();
            mShowAnimator = createShowAnimator();
            mShowAnimator.start();
        }

        public void hide() {
            // A running show animation is waited for below, so it is not stopped (an earlier hide
            // then has not started either).
            if (mShowAnimator == null || !mShowAnimator.isRunning()) {
                stop();
            }
            mHideAnimator = createHideAnimator();
            // Wait for a running show animation to end before hiding
            if (mShowAnimator != null && mShowAnimator.isRunning()) {
                // Registers this adapter on the running show, so its onAnimationEnd starts
                // mHideAnimator once the show ends.
                mShowAnimator.addListener(this);
            } else {
                mHideAnimator.start();
            }
        }

        /**
         * Listeners are removed before cancelling because cancel() dispatches onAnimationCancel
         * and onAnimationEnd. Without the removal, a cancelled show would report a finished show
         * or start a queued hide. Clearing the target releases the reference to this view.
         */
        public void stop() {
            if (mShowAnimator != null) {
                mShowAnimator.removeAllListeners();
                mShowAnimator.setTarget(null);
                mShowAnimator.cancel();
            }
            if (mHideAnimator != null) {
                mHideAnimator.removeAllListeners();
                mHideAnimator.setTarget(null);
                mHideAnimator.cancel();
            }
        }

        @Override
        public void onAnimationEnd(final Animator animation) {
            // Only the show animator is ever given this adapter as a listener, so any other
            // animation here means the bookkeeping has broken.
            if (animation != mShowAnimator)
                throw new IllegalStateException();
            mHideAnimator.start();
        }

        /**
         * Each call loads a new animator from resources, aims it at this view and attaches the
         * shared show listener, which forwards start and end to mAnimationListener.
         */
        private Animator createShowAnimator() {
            final Animator animator = AnimatorInflater.loadAnimator(getContext(), R.animator.kbd_key_preview_show);
            animator.setTarget(RedrawKeyPreview.this);
            animator.setInterpolator(SHOW_INTERPOLATOR);
            animator.addListener(mShowAnimatorListener);
            return animator;
        }

        private Animator createHideAnimator() {
            final Animator animator = AnimatorInflater.loadAnimator(getContext(), R.animator.kbd_key_preview_hide);
            animator.setTarget(RedrawKeyPreview.this);
            animator.setInterpolator(HIDE_INTERPOLATOR);
            animator.addListener(mHideAnimatorListener);
            return animator;
        }
    }

    /**
     * Both listener classes read mAnimationListener when the callback fires, so a listener set or
     * cleared mid-animation takes effect at once, and null is tolerated.
     */
    private class ShowAnimatorListener extends AnimatorListenerAdapter {
        @Override
        public void onAnimationStart(final Animator animation) {
            if (mAnimationListener != null) {
                mAnimationListener.onStartedShowAnimation(RedrawKeyPreview.this);
            }
        }

        @Override
        public void onAnimationEnd(final Animator animation) {
            if (mAnimationListener != null) {
                mAnimationListener.onFinishedShowAnimation(RedrawKeyPreview.this);
            }
        }
    }

    private class HideAnimatorListener extends AnimatorListenerAdapter {
        @Override
        public void onAnimationStart(final Animator animation) {
            if (mAnimationListener != null) {
                mAnimationListener.onStartedHideAnimation(RedrawKeyPreview.this);
            }
        }

        @Override
        public void onAnimationEnd(final Animator animation) {
            if (mAnimationListener != null) {
                mAnimationListener.onFinishedHideAnimation(RedrawKeyPreview.this);
            }
        }
    }
}
