/*
 * Checks how DeepLinksActivity routes a link. follow starts it with an ACTION_VIEW intent, asserts
 * that it finishes at once and returns the intent it started. Item links lead to
 * PreDetailsActivity, which openItem runs until it finishes once the store has loaded, and which
 * then starts the details screen or, for an item missing from the store, nothing. Screen links
 * open MainActivity with a flag extra naming the screen. The invite link leads MainActivity to
 * show the share dialogs, whose texts are checked for an icon span in place of a tag, and whose
 * accept button unlocks the share achievement.
 */
package com.dramerio.redrawkeyboard.app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.RedrawPreferences;
import com.dramerio.redrawkeyboard.CoreTestSupport;
import com.dramerio.redrawkeyboard.TestRedrawApplication;
import com.dramerio.redrawkeyboard.app.details.DetailsActivityStickers;
import com.dramerio.redrawkeyboard.app.details.DetailsActivityThemes;
import com.dramerio.redrawkeyboard.app.details.PreDetailsActivity;
import com.dramerio.redrawkeyboard.app.googleapi.GoogleApiHelper;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreItemInfo;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** A13: links open the screen they name; item links go through PreDetailsActivity. A12: the invite link. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestRedrawApplication.class)
public class DeepLinksActivityTest {

    /**
     * Returns null when the link activity started nothing.
     */
    private static Intent follow(String link) {
        DeepLinksActivity activity = Robolectric.buildActivity(DeepLinksActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Runs PreDetailsActivity on the intent and returns what it started once the store loaded. */
    private static Intent openItem(Intent preDetails) throws Exception {
        PreDetailsActivity activity = Robolectric.buildActivity(PreDetailsActivity.class, preDetails).setup().get();
        // The store loads in the background, so the test waits until the activity finishes after
        // starting the next screen.
        CoreTestSupport.waitFor(activity::isFinishing);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void themeAndStickerLinksOpenTheirDetails() throws Exception {
        Intent pre = follow("redraw://theme/2001");
        assertEquals(PreDetailsActivity.class.getName(), pre.getComponent().getClassName());
        assertEquals(2001, pre.getIntExtra("item-id", -1));
        // Type 0 marks a theme; the sticker link below goes through the same PreDetailsActivity
        // path.
        assertEquals(0, pre.getIntExtra("item-type", -1));
        Intent details = openItem(pre);
        assertEquals(DetailsActivityThemes.class.getName(), details.getComponent().getClassName());
        StoreItemInfo item = details.getBundleExtra("bundle").getParcelable("extra_item");
        assertEquals(2001, item.id);

        details = openItem(follow("redraw://sticker/3001"));
        assertEquals(DetailsActivityStickers.class.getName(), details.getComponent().getClassName());
        item = details.getBundleExtra("bundle").getParcelable("extra_item");
        assertEquals(3001, item.id);
    }

    @Test
    public void theInviteLinkInvitesWithFacebookAndRewardsTheShare() {
        Robolectric.setupContentProvider(PicassoProvider.class);
        // MainActivity receives exactly the intent that the invite link produced.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, follow("redraw://invite")).setup().get();
        // Runs the queued work so that the before_share dialog fragment is shown.
        ShadowLooper.idleMainLooper();
        BeforeShareDialog before = (BeforeShareDialog) main.getSupportFragmentManager().findFragmentByTag("before_share");
        // both texts name the invitation reward, with the coin icon in place of its tag
        assertRewardText(main.getString(R.string.dialog_before_share_description, "<icon/>", 50),
                (TextView) before.getDialog().findViewById(R.id.content));
        // Tapping the invite button leads, once the looper runs, to the second dialog with the
        // reward message.
        before.getDialog().findViewById(R.id.facebook_invites_button).performClick();
        ShadowLooper.idleMainLooper();
        MaterialDialog after = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertRewardText(main.getString(R.string.dialog_after_share_message, "<icon/>", 50),
                (TextView) after.getCustomView());
        after.getActionButton(DialogAction.POSITIVE).performClick();
        // Accepting the second dialog unlocks the share achievement.
        assertTrue(RedrawPreferences.getInstance().getAchievement(GoogleApiHelper.ACH_SHARE_APP).isUnlocked());
    }

    private static void assertRewardText(String expected, TextView view) {
        // Checks the expected string first: the format must place the amount just before the icon
        // tag, or the span check below would test nothing.
        assertTrue(expected.contains(" 50 <icon/>"));
        assertEquals(expected, view.getText().toString());
        Spanned text = (Spanned) view.getText();
        // The view's text equals the expected string, so the tag's offset in one is also its
        // offset in the other.
        int icon = expected.indexOf("<icon/>");
        // Exactly one ImageSpan covers the tag, so the tag shows as the coin icon.
        assertEquals(1, text.getSpans(icon, icon + "<icon/>".length(), ImageSpan.class).length);
    }

    @Test
    public void anItemMissingFromTheStoreOpensNothing() throws Exception {
        // 3001 is a sticker pack, not a theme
        assertNull(openItem(follow("redraw://theme/3001")));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.activity_detail_item_not_found),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anItemLinkWithoutANumberOpensTheMainScreen() {
        // An id that is not a number opens the main screen with no extras at all.
        for (String link : new String[] {"redraw://theme/abc", "redraw://sticker/abc"}) {
            Intent intent = follow(link);
            assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
            assertNull(intent.getExtras());
        }
    }

    @Test
    public void screenLinksOpenTheMainScreenOnThatScreen() throws Exception {
        Intent intent = follow("redraw://cashier");
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // The cashier link sets show_chest; the other screen links each set their own go-to flag.
        assertTrue(intent.getBooleanExtra("show_chest", false));
        assertTrue(follow("redraw://fonts-and-sounds/sounds").getBooleanExtra("extra_go_to_sounds", false));
        assertTrue(follow("http://keyboard.example/keyboard-chat-stickers")
                .getBooleanExtra("extra_go_to_trending_stickers", false));
        // an unknown page under a known web section falls back to the wallpapers
        assertTrue(follow("http://keyboard.example/games-and-prizes/foo")
                .getBooleanExtra("extra_go_to_wallpapers", false));
        // A link to an unknown host also opens the main screen, with no extras.
        intent = follow("https://elsewhere.example/x");
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertNull(intent.getExtras());
    }
}
