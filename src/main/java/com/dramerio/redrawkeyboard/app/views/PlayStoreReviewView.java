/*
 * Stacks a name TextView, a FiveStarRatingView and a review TextView vertically, all created in
 * code, and forwards each setter to its child view.
 */
package com.dramerio.redrawkeyboard.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One store review: the reviewer's name, the stars given and the review text.
 */
public class PlayStoreReviewView extends LinearLayout {
    private final TextView mUserName;
    private final FiveStarRatingView mRating;
    private final TextView mReviewText;

    public PlayStoreReviewView(Context context) {
        this(context, null);
    }

    public PlayStoreReviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mUserName = new TextView(context);
        mRating = new FiveStarRatingView(context);
        // Disabled so the stars ignore taps and only display the rating given.
        mRating.setEnabled(false);
        mReviewText = new TextView(context);
        addView(mUserName);
        addView(mRating, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(mReviewText);
    }

    /**
     * The rating is shown as given; 0 leaves every star empty.
     */
    public void setRating(int rating) {
        mRating.setRating(rating);
    }

    public void setUserName(String userName) {
        mUserName.setText(userName);
    }

    public void setReviewText(String reviewText) {
        mReviewText.setText(reviewText);
    }
}
