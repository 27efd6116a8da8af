/*
 * Dialog fragment that shows a star-rating view above two fixed sample reviews inside a
 * MaterialDialog, with the starting star count taken from its arguments. It must be made with
 * newInstance, since onCreate reads the rating from the arguments bundle. Star selections go to a
 * RatingDialogHelper set with setRatingDialogHelper, and without one they are only logged. Closing
 * the dialog runs an optional runnable.
 */
package com.dramerio.redrawkeyboard.app.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.app.views.FiveStarRatingView;
import com.dramerio.redrawkeyboard.app.views.PlayStoreReviewView;

public class ReviewsRatingDialog extends DialogFragment implements FiveStarRatingView.RatingSelectionListener {

    private static final String TAG = "ReviewsRatingDialog";
    private static final String ARG_RATING = "rating";

    private FiveStarRatingView mRatingView;
    private int mRating;
    private RatingDialogHelper mRatingDialogHelper;

    private Runnable mDismissListener;

    public static ReviewsRatingDialog newInstance(int rating) {
        Bundle args = new Bundle();
        args.putInt(ARG_RATING, rating);
        ReviewsRatingDialog fragment = new ReviewsRatingDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // With no stored rating the view starts at 0 stars.
        mRating = args.getInt(ARG_RATING, 0);
    }

    @Override
    public MaterialDialog onCreateDialog(Bundle savedInstanceState) {
        // The layout is inflated with no parent because MaterialDialog hosts it as a custom view.
        View dialogContent = View.inflate(getContext(), R.layout.dialog_reviews_rating_dialog, null);

        mRatingView = dialogContent.findViewById(R.id.rating);

        PlayStoreReviewView review0 = dialogContent.findViewById(R.id.review_0);
        review0.setRating(5);
        review0.setUserName("Sam Sample");
        review0.setReviewText("Best keyboard app I have ever had.");
        PlayStoreReviewView review1 = dialogContent.findViewById(R.id.review_1);
        review1.setRating(5);
        review1.setUserName("Robin Example");
        review1.setReviewText("Great keyboard! Easy to use and very responsive.");

        mRatingView.setRatingSelectionListener(this);
        mRatingView.setRating(mRating);

        return new MaterialDialog.Builder(getContext())
                .title(R.string.rating_dialog_title)
                .customView(dialogContent, true)
                .dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        if (mDismissListener != null) {
                            mDismissListener.run();
                        }
                    }
                })
                .build();
    }

    @Override
    public MaterialDialog getDialog() {
        // The cast holds because onCreateDialog always builds a MaterialDialog.
        return (MaterialDialog) super.getDialog();
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs after onCreateDialog, so mRatingView is already set when the animation
        // starts.
        mRatingView.playRateAnimation();
    }

    @Override
    public void onRatingSelected(int rating) {
        // The helper is a plain field, not kept in the arguments, so a recreated fragment has none
        // until it is set again.
        if (mRatingDialogHelper != null) {
            mRatingDialogHelper.onRatingSelected(rating);
        } else {
            Log.e(TAG, "RatingDialogHelper reference is null.");
        }
    }

    /**
     * The runnable is read when the dialog closes, so it can be set any time before then.
     */
    public void setDismissListener(Runnable runnable) {
        mDismissListener = runnable;
    }

    public void setRatingDialogHelper(RatingDialogHelper ratingDialogHelper) {
        mRatingDialogHelper = ratingDialogHelper;
    }
}
