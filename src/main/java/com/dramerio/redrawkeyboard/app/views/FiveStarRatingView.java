/*
 * Builds the five star ImageViews in code, gives each an equal layout weight, and keeps them in
 * mStars. Each star's click listener captures its own 1-based rating. setRating only redraws the
 * stars, so setting a rating from code never reaches the listener. Only a tap while enabled fills
 * the stars and then notifies the listener.
 */
package com.dramerio.redrawkeyboard.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dramerio.redrawkeyboard.R;

/**
 * A row of five stars. A tap on star n fills stars 1 to n and reports n to the listener; while
 * disabled the row only shows a rating.
 */
public class FiveStarRatingView extends LinearLayout {
    private static final int STARS = 5;
    private static final int ANIMATION_STEP_MS = 120;

    public interface RatingSelectionListener {
        void onRatingSelected(int rating);
    }

    private final ImageView[] mStars = new ImageView[STARS];
    private RatingSelectionListener mListener;

    public FiveStarRatingView(Context context) {
        this(context, null);
    }

    public FiveStarRatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < STARS; i++) {
            // Copied into a final local so each listener keeps its own value, since i keeps
            // changing with the loop.
            final int rating = i + 1;
            mStars[i] = new ImageView(context);
            mStars[i].setContentDescription(String.valueOf(rating));
            mStars[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isEnabled()) {
                        return;
                    }
                    setRating(rating);
                    if (mListener != null) {
                        mListener.onRatingSelected(rating);
                    }
                }
            });
            // A width of 0 with weight 1 splits the row evenly among the five stars.
            addView(mStars[i], new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        // Starts with all stars empty.
        setRating(0);
    }

    public void setRatingSelectionListener(RatingSelectionListener listener) {
        mListener = listener;
    }

    /**
     * Stars at indices below rating are filled; for example, 3 fills indices 0 to 2. A value of 0
     * or less empties every star, and 5 or more fills them all.
     */
    public void setRating(int rating) {
        for (int i = 0; i < STARS; i++) {
            mStars[i].setImageResource(i < rating ? R.drawable.ic_star_full : R.drawable.ic_star_empty);
        }
    }

    /** Pops the stars one after another to draw the eye to them. */
    public void playRateAnimation() {
        for (int i = 0; i < STARS; i++) {
            // Each star starts at half size and grows back to full. Star i waits i * 120 ms and
            // takes 240 ms, so the last star starts at 480 ms and finishes at 720 ms.
            mStars[i].setScaleX(0.5f);
            mStars[i].setScaleY(0.5f);
            mStars[i].animate().scaleX(1f).scaleY(1f).setStartDelay(i * ANIMATION_STEP_MS)
                    .setDuration(ANIMATION_STEP_MS * 2).start();
        }
    }
}
