/*
 * Shows a non-cancelable dialog after a successful invite share, whose body text embeds a coin
 * icon and the coin reward for a sent invitation. The dialog is built in onCreateDialog and kept
 * in mDialog, and onStart later fills its custom view's text, so onStart depends on onCreateDialog
 * having run first. The claim button calls GoogleApiHelper's shareAppAchievement and then
 * dismisses. The builder, the string lookup and the drawable lookup all go through the overridden
 * getContext, so they share one AppTheme-wrapped context.
 */
package com.dramerio.redrawkeyboard.app.main;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.ContextThemeWrapper;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.app.googleapi.GoogleApiHelper;
import com.dramerio.redrawkeyboard.cashier.RewardModel;

/**
 * The dialog prompting for reward once the share has completed successfully.
 */
public class AfterShareDialog extends DialogFragment {
    private Context mContext;
    private MaterialDialog mDialog;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // cancelable(false) stops back presses and outside taps from closing the dialog, leaving
        // the claim button as the user's way to close it.
        mDialog = new MaterialDialog.Builder(getContext())
                .title(R.string.dialog_after_share_success)
                .customView(R.layout.dialog_after_share, true)
                .positiveText(R.string.dialog_after_share_claim_reward)
                .cancelable(false)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        GoogleApiHelper.getInstance().shareAppAchievement();
                        AfterShareDialog.this.dismiss();
                    }
                })
                .build();

        return  mDialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The layout given to customView must have a TextView as its root, or this cast fails.
        TextView contentView = (TextView)mDialog.getCustomView();
        if (contentView != null) {
            contentView.setText(makeSpannableStringContent(contentView));
        }
    }

    @Override
    public Context getContext() {
        // The wrapper is created on first use and cached, so later calls return the same themed
        // context.
        if (mContext == null) {
            mContext = new ContextThemeWrapper(super.getContext(), R.style.AppTheme);
        }

        return mContext;
    }

    private SpannableString makeSpannableStringContent(TextView hintView) {
        int rewardCoins = RewardModel.getRewardCoinsValue(RewardModel.INVITATION_SENT,
                getContext());
        String contentTemplate = getContext().getString(
                R.string.dialog_after_share_message, "<icon/>", rewardCoins);
        final SpannableString content = new SpannableString(contentTemplate);

        Drawable image = ContextCompat.getDrawable(
                getContext() , R.drawable.ic_coin_default);

        ImageSpan imageSpan = new IconSpan(image, hintView);
        // If the formatted text were "Earn <icon/> 50", index is 5 and the span covers 5 to 12,
        // the seven placeholder characters drawn as the coin icon. If the string resource has no
        // placeholder, indexOf returns -1 and setSpan throws.
        int index = contentTemplate.indexOf("<icon/>");
        content.setSpan(imageSpan, index, index + "<icon/>".length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        return content;
    }
}
