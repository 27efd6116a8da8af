/*
 * Checks the star-rating dialog from RatingDialogHelper. pickStars shows the dialog and clicks one
 * of its star views. With 4 or 5 stars, the store page is opened at once. With fewer stars, a
 * follow-up dialog offers a support e-mail, and only its positive button starts an e-mail chooser.
 * In every case the chosen count is stored in the helper's shared preferences. The daily variant
 * shows nothing until the app has been installed for a day, and shows nothing again once any
 * rating is stored.
 */
package com.dramerio.redrawkeyboard.app.dialogs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.TestRedrawApplication;
import com.dramerio.redrawkeyboard.app.views.FiveStarRatingView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

/** A11: the rating dialog sends 4-5 stars to the store and fewer to the support e-mail. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestRedrawApplication.class)
public class RatingDialogsTest {
    private AppCompatActivity mActivity;

    @Before
    public void setUp() {
        mActivity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    /**
     * The star views are the rating view's children in order, so n stars is child n - 1 (4 stars
     * clicks child 3).
     */
    private Dialog pickStars(int stars) {
        new RatingDialogHelper(mActivity).show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        FiveStarRatingView rating = dialog.findViewById(R.id.rating);
        rating.getChildAt(stars - 1).performClick();
        return dialog;
    }

    private int storedStars() {
        // Reads 0 when no rating has been stored.
        return RatingDialogHelper.getSharedPrefs(mActivity).getInt(RatingDialogHelper.RATING_STARS, 0);
    }

    @Test
    public void fourOrFiveStarsOpenTheStore() {
        // Each pass opens a new dialog. getNextStartedActivity takes the intent off the queue, so
        // each pass checks only the intent its own click started.
        for (int stars = 4; stars <= 5; stars++) {
            Dialog dialog = pickStars(stars);
            Intent market = shadowOf(mActivity).getNextStartedActivity();
            assertEquals("market://details?id=" + mActivity.getPackageName(), market.getDataString());
            assertFalse(dialog.isShowing());
            assertEquals(stars, storedStars());
        }
    }

    @Test
    public void fewerStarsOfferTheSupportEmail() {
        Dialog stars = pickStars(2);
        assertFalse(stars.isShowing());
        assertEquals(2, storedStars());
        MaterialDialog support = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Below 4 stars nothing is started until the support dialog is accepted.
        assertNull(shadowOf(mActivity).getNextStartedActivity());

        support.getActionButton(DialogAction.POSITIVE).performClick();
        Intent chooser = shadowOf(mActivity).getNextStartedActivity();
        // The chooser wraps the real send intent in its EXTRA_INTENT extra.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertArrayEquals(new String[]{mActivity.getString(R.string.rate_us_email)},
                email.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void theDailyDialogWaitsADayAndStopsOnceRated() {
        // 23 hours is less than a day since install, so no daily dialog is shown and null is
        // returned.
        shadowOf(mActivity.getPackageManager()).getInternalMutablePackageInfo(mActivity.getPackageName())
                .firstInstallTime = System.currentTimeMillis() - TimeUnit.HOURS.toMillis(23);
        assertNull(RatingDialogHelper.maybeShowDailyDialog(mActivity));

        shadowOf(mActivity.getPackageManager()).getInternalMutablePackageInfo(mActivity.getPackageName())
                .firstInstallTime = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(2);
        RatingDialogHelper helper = RatingDialogHelper.maybeShowDailyDialog(mActivity);
        assertNotNull(helper);
        FiveStarRatingView rating = ShadowDialog.getLatestDialog().findViewById(R.id.rating);
        // Child 0 is one star; once any rating is stored, the daily dialog is not shown again.
        rating.getChildAt(0).performClick();
        assertEquals(1, storedStars());
        assertNull(RatingDialogHelper.maybeShowDailyDialog(mActivity));
    }
}
