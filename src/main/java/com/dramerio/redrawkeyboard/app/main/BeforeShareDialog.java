/*
 * Offers an invite share with a coin reward, and on a successful invite hands over to
 * AfterShareDialog. onCreate makes the CallbackManager, onCreateDialog builds the dialog and keeps
 * its custom view, and onStart fills that view's text and wires the invite button; this lifecycle
 * order is what makes those fields non-null when they are used. The button opens the Facebook SDK
 * app invite dialog, whose result comes back through this fragment's onActivityResult into the
 * CallbackManager, so the registered callback fires. Success shows AfterShareDialog, and success,
 * cancel, error and an unavailable invite dialog all dismiss this one.
 */
package com.dramerio.redrawkeyboard.app.main;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;
import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.cashier.RewardModel;

/**
 * The entry point of share dialogs.
 */
public class BeforeShareDialog extends DialogFragment {
    /**
     * Created per fragment instance in onCreate; it routes invite results to the callback
     * registered in the click listener.
     */
    private CallbackManager mCallbackManager;
    private ViewGroup mDialogCustomView;
    private Context mContext;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final MaterialDialog dialog = new MaterialDialog.Builder(getContext())
                .customView(R.layout.dialog_before_share, false)
                .build();
        // Kept so onStart can find the content text and the invite button inside the layout.
        mDialogCustomView = (ViewGroup)dialog.getCustomView();
        return dialog;
    }


    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCallbackManager = CallbackManager.Factory.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        final TextView contentView = (TextView) mDialogCustomView
              .findViewById(R.id.content);

        View facebookInvitesButton = mDialogCustomView
                        .findViewById(R.id.facebook_invites_button);

        contentView.setText(makeSpannableStringContent(contentView));
        facebookInvitesButton.setOnClickListener(new FacebookButtonClickListener());
    }

    @Override
    public Context getContext() {
        if (mContext == null) {
            mContext = new ContextThemeWrapper(super.getContext(), R.style.AppTheme);
        }

        return mContext;
    }

    private class FacebookButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // When the invite dialog can't be shown, the share flow closes without any reward.
            if (!AppInviteDialog.canShow()) {
                BeforeShareDialog.this.dismiss();
                return;
            }

            AppInviteDialog dialog;
            if (AppInviteDialog.canShow()) {
                // Built with this fragment rather than the activity, so the invite result is
                // delivered to this fragment's onActivityResult.
                dialog = new AppInviteDialog(BeforeShareDialog.this);
                dialog.registerCallback(mCallbackManager, new FacebookCallback<AppInviteDialog.Result>() {
                    @Override
                    public void onSuccess(AppInviteDialog.Result result) {
                        // The reward dialog is shown while this fragment is still attached, before
                        // it dismisses itself.
                        rewardUser();
                        BeforeShareDialog.this.dismiss();
                    }

                    @Override
                    public void onCancel() {
                        BeforeShareDialog.this.dismiss();
                    }

                    @Override
                    public void onError(FacebookException error) {
                        BeforeShareDialog.this.dismiss();
                    }
                });

                AppInviteContent content = new AppInviteContent.Builder()
                        .setApplinkUrl("https://fb.me/APP_LINK_ID")
                        .setPreviewImageUrl("http://cdn.example/img/keyboard/1200x628/app-invites-banner.jpg")
                        .build();

                dialog.show(content);
            }
        }
    }

    /**
     * Uses the activity's fragment manager, so AfterShareDialog outlives this dialog, which
     * dismisses right after; getActivity must still be non-null here.
     */
    private void rewardUser() {
        DialogFragment dialog = new AfterShareDialog();
        dialog.show(getActivity().getSupportFragmentManager(), null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding, the FacebookCallback registered in the click listener would not
        // receive onSuccess, onCancel or onError.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Formats the description with the icon placeholder and the invitation reward, then covers the
     * placeholder with an IconSpan sized to hintView's text.
     */
    private SpannableString makeSpannableStringContent(TextView hintView) {
        String contentTemplate = getString(
                R.string.dialog_before_share_description, "<icon/>", RewardModel.getRewardCoinsValue(
                        RewardModel.INVITATION_SENT,
                getContext()));
        final SpannableString content = new SpannableString(contentTemplate);

        Drawable image = ContextCompat.getDrawable(
                getContext() , R.drawable.ic_coin_default);

        ImageSpan imageSpan = new IconSpan(image, hintView);
        int index = contentTemplate.indexOf("<icon/>");
        content.setSpan(imageSpan, index, index + "<icon/>".length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        return content;
    }
}
