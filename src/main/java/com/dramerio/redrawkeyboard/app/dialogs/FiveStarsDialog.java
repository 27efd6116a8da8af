/*
 * Wraps a MaterialDialog around an inflated five-star view. The constructor builds everything
 * once: it picks the message by the daily flag, seeds the stars with the stored rating and
 * registers itself as their listener. Each star pick is then forwarded unchanged to
 * RatingDialogHelper. Callers use show() rather than the inner dialog, so the star animation
 * plays.
 */
package com.dramerio.redrawkeyboard.app.dialogs;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.app.views.FiveStarRatingView;

/**
 * The rate-the-app dialog: five stars starting at the stored rating. The picked rating goes to
 * the helper, which opens the store or the feedback dialog. The daily prompt asks with its own
 * message.
 */
public class FiveStarsDialog implements FiveStarRatingView.RatingSelectionListener {
    private final RatingDialogHelper mHelper;
    private final MaterialDialog mDialog;
    private final FiveStarRatingView mRatingView;
    /**
     * Package-visible hook set by the caller. It runs on every dismissal, whether through
     * dismiss() or by the user, and is skipped while null.
     */
    Runnable mDismissListener;

    public FiveStarsDialog(AppCompatActivity activity, RatingDialogHelper helper, int rating, boolean daily) {
        mHelper = helper;
        View content = View.inflate(activity, R.layout.dialog_five_stars, null);
        ((TextView) content.findViewById(R.id.text_rating_message)).setText(
                daily ? R.string.rating_daily_message : R.string.rating_message);
        mRatingView = content.findViewById(R.id.rating);
        mRatingView.setRating(rating);
        mRatingView.setRatingSelectionListener(this);
        mDialog = new MaterialDialog.Builder(activity)
                .title(R.string.rating_dialog_title)
                .customView(content, false)
                .dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (mDismissListener != null) {
                            mDismissListener.run();
                        }
                    }
                })
                .build();
    }

    public void show() {
        mDialog.show();
        // The animation starts only after the dialog is shown, so it plays on a visible view.
        mRatingView.playRateAnimation();
    }

    public void dismiss() {
        mDialog.dismiss();
    }

    @Override
    public void onRatingSelected(int rating) {
        // The dialog does not close itself on a pick; closing it afterwards is left to the helper.
        mHelper.onRatingSelected(rating);
    }
}
