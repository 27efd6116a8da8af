/*
 * Decides when to ask for an app rating and what to do with the stars chosen: 4 or 5 open the
 * store listing, 1 to 3 open an e-mail feedback dialog. State lives in one private preferences
 * file, where a stored rating of 0 means "not rated yet" and blocks nothing, while any other value
 * stops the daily prompt and the five-day analytics event. Each instance wraps a FiveStarsDialog
 * seeded with the stored rating, and onRatingSelected is the path by which a chosen rating is
 * logged, acted on, saved and the star dialog closed. The dismiss listener must be set before a
 * low rating is chosen for the feedback dialog to report its closing.
 */
package com.dramerio.redrawkeyboard.app.dialogs;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.analytics.Analytics;
import com.dramerio.redrawkeyboard.app.googleapi.GoogleApiHelper;
import com.dramerio.redrawkeyboard.utils.ContextUtils;

import java.util.concurrent.TimeUnit;

public class RatingDialogHelper {

    public static final String SHARED_PREFS_FILE = "rating_dialog.prefs";
    public static final String RATING_STARS = "rating_stars"; // int
    public static final String DISPLAY_RATE_US_AFTER_FIRST_DOWNLOAD = "display_rate_us_first_time"; // int
    public static final String SENT_RATING_ANALYTICS_EVENT_AFTER_5_DAYS = "sent_rating_analytics_event"; // bool

    private final AppCompatActivity mActivity;
    private final SharedPreferences mSharedPreferences;
    private Runnable mDismissListener;
    private FiveStarsDialog mFiveStarsDialog;
    private ReviewsRatingDialog mReviewsDialog;

    /**
     * Shows the rating dialog daily until the user leaves a rating.
     */
    public static RatingDialogHelper maybeShowDailyDialog(AppCompatActivity activity) {
        // Any nonzero stored rating, high or low, ends the daily prompt for good, since nothing
        // shown here writes 0 back.
        if (getSharedPrefs(activity).getInt(RATING_STARS, 0) != 0) {
            return null;
        }
        // Don't show in the first 24 hours after install.
        long firstInstallTime = ContextUtils.getFirstInstallTime(activity);
        if (System.currentTimeMillis() - firstInstallTime < TimeUnit.DAYS.toMillis(1)) {
            return null;
        }
        // The true flag reaches FiveStarsDialog only through this path; the public constructor
        // always passes false. Callers get null whenever nothing was shown, so they must check
        // before setting a dismiss listener.
        RatingDialogHelper helper = new RatingDialogHelper(activity, true);
        helper.show();
        return helper;
    }

    /**
     * If the user has not rated the app, but has had it installed for 5 days, registers an analytics event once.
     */
    public static void sendAnalyticsEvent(AppCompatActivity activity) {
        // Checking the flag first means that once the event is logged, later calls return without
        // reading the install time.
        if (getSharedPrefs(activity).getBoolean(SENT_RATING_ANALYTICS_EVENT_AFTER_5_DAYS, false)) {
            return;
        }
        long firstInstallTime = ContextUtils.getFirstInstallTime(activity);
        // The comparison is strict, so at exactly 5 days nothing happens yet. If the user has
        // rated, the method returns without setting the flag, and this check runs again on every
        // later call.
        if (System.currentTimeMillis() - firstInstallTime > TimeUnit.DAYS.toMillis(5)) {
            if (getSharedPrefs(activity).getInt(RATING_STARS, 0) != 0) {
                return;
            }
            Analytics.getInstance().logEvent("notRatedApp5Days");
            // The flag is written only after logging, so the event is sent at most once while the
            // preference file survives.
            getSharedPrefs(activity).edit().putBoolean(SENT_RATING_ANALYTICS_EVENT_AFTER_5_DAYS, true).apply();
        }
    }

    /**
     * Static checks and instances read the same file, so a rating saved by one instance is seen by
     * the next maybeShowDailyDialog call.
     */
    public static SharedPreferences getSharedPrefs(Context context) {
        return context.getSharedPreferences(SHARED_PREFS_FILE, Context.MODE_PRIVATE);
    }

    public RatingDialogHelper(AppCompatActivity activity) {
        this(activity, false);
    }

    private RatingDialogHelper(AppCompatActivity activity, boolean daily) {
        mActivity = activity;
        mSharedPreferences = getSharedPrefs(mActivity);
        // The stored rating (0 if none) is handed to the star dialog so a user who already rated
        // starts from that value.
        int currentRating = mSharedPreferences.getInt(RATING_STARS, 0);
        mReviewsDialog = null;
        mFiveStarsDialog = new FiveStarsDialog(mActivity, this, currentRating, daily);
    }

    public void show() {
        mFiveStarsDialog.show();
    }

    public void dismiss() {
        mFiveStarsDialog.dismiss();
    }

    /**
     * The runnable is kept here as well as on the five-stars dialog, so the support dialog shown
     * after a low rating also reports its dismissal.
     */
    public void setDismissListener(Runnable runnable) {
        mDismissListener = runnable;
        // Only the dialog existing at call time gets the runnable; the feedback dialog reads the
        // field when it is dismissed, so it always sees the latest value.
        mFiveStarsDialog.mDismissListener = runnable;
    }

    public void openMarket() {
        Analytics.getInstance().logEvent("openMarketFromRateDialog");
        final String appPackageName = mActivity.getPackageName();
        try {
            // The market scheme targets an installed store app; NEW_TASK lets the store open as
            // its own task.
            Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
            marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mActivity.startActivity(marketIntent);
        } catch (ActivityNotFoundException e) {
            Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
            webIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // If no app can open the web link either, the method silently does nothing.
            if (webIntent.resolveActivity(mActivity.getPackageManager()) != null) {
                mActivity.startActivity(webIntent);
            }
        }
    }

    public void onRatingSelected(int rating) {
        Bundle bundle = new Bundle();
        bundle.putInt("stars", rating);
        Analytics.getInstance().logEvent("selectedRating", bundle);
        // For example, 4 or 5 unlocks the achievement and opens the store, while 3 shows the
        // feedback dialog instead.
        if (rating >= 4) {
            GoogleApiHelper.getInstance().rateAppAchievement(); // Unlock achievement
            openMarket();
        } else {
            showSupportDialog();
        }
        // The star dialog is closed after the next step has started, and the rating is saved
        // whichever branch ran.
        dismiss();
        // Two separate edits are applied one after another; both writes are asynchronous.
        mSharedPreferences.edit().putInt(RATING_STARS, rating).apply();
        mSharedPreferences.edit().putInt(DISPLAY_RATE_US_AFTER_FIRST_DOWNLOAD, 1).apply();
    }

    /**
     * Shows a material dialog offering to send feedback by e-mail.
     */
    private void showSupportDialog() {
        // The dismiss listener reads mDismissListener when the dialog closes, not when it is
        // built.
        final MaterialDialog supportDialog = new MaterialDialog.Builder(mActivity)
                .title(mActivity.getString(R.string.rating_default_title_support))
                .positiveText(mActivity.getString(R.string.rating_accept))
                .negativeText(mActivity.getString(R.string.rating_refuse))
                .positiveColorRes(R.color.redraw_color_orange)
                .negativeColorRes(R.color.redraw_color_orange)
                .content(mActivity.getString(R.string.rating_support_text))
                .dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (mDismissListener != null) {
                            mDismissListener.run();
                        }
                    }
                })
                .build();
        // Setting the view's listener replaces the click handling the dialog installed, so
        // accepting here closes the dialog itself.
        supportDialog.getActionButton(DialogAction.POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Accepting to send feedback unlocks the same achievement as a high rating.
                GoogleApiHelper.getInstance().rateAppAchievement(); // Unlock achievement
                Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                emailIntent.setType("text/plain");
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{mActivity.getString(R.string.rate_us_email)});
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, mActivity.getString(R.string.feedback_email_subject));
                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, mActivity.getString(R.string.feedback_email_text_prefill));
                Intent chooserIntent = Intent.createChooser(emailIntent, mActivity.getString(R.string.feedback_app_chooser_title));
                mActivity.startActivity(chooserIntent);
                // This explicit dismiss is needed because the replaced click handler no longer
                // closes the dialog.
                supportDialog.dismiss();
            }
        });
        supportDialog.show();
    }

}
