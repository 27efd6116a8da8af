/*
 * Drives the theme and sticker details screens against the running store server. storeItem
 * downloads a store listing and takes one item from it. open starts a details activity with that
 * item in its intent. The tests then press the download button and wait, through isItemFinished,
 * the sticker manager or the downloader, until the background download ends. After that they check
 * what was installed, applied, broadcast or shown. The remaining cases cover a priced theme, which
 * needs a confirmed payment, a download that fails, and a video offer when no video can be shown.
 */
package com.dramerio.redrawkeyboard.app.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;
import android.widget.Button;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.RedrawPreferences;
import com.dramerio.redrawkeyboard.CoreTestSupport;
import com.dramerio.redrawkeyboard.TestRedrawApplication;
import com.dramerio.redrawkeyboard.app.main.OnlineStoreLoader;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreItemInfo;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreListing;
import com.dramerio.redrawkeyboard.cashier.CashierManager;
import com.dramerio.redrawkeyboard.stickers.StickerManager;
import com.dramerio.redrawkeyboard.themes.ThemeManager;
import com.dramerio.redrawkeyboard.app.dialogs.WatchVideoRewardDialog;
import com.dramerio.storeserver.StoreServer;
import com.dramerio.tmelib.TmeAds;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

/**
 * A2/A5: a store item's details -> download from the store server stand-in -> installed (a theme
 * is applied, a sticker pack reaches the keyboard); a priced item needs the coins. A10: no video.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestRedrawApplication.class)
public class DetailsDownloadTest {
    /**
     * Started before each test and stopped after it.
     */
    private StoreServer mServer;
    /**
     * The Robolectric application, used for its files directory, its strings and its recorded
     * broadcasts.
     */
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        mServer = CoreTestSupport.startStoreServer();
        mApp = RuntimeEnvironment.getApplication();
        // Registers Picasso's provider by hand so that Picasso can get a context when the details
        // screens load images.
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    @After
    public void tearDown() {
        mServer.stop();
        // The video flag is static and outlives the test, so it is set back to available after
        // withNoVideoTheVideoOfferSaysSo turns it off.
        TmeAds.setVideoAvailable(true);
    }

    private StoreItemInfo storeItem(int id, boolean sticker) throws Exception {
        // A one-element array because the anonymous callback can only capture an effectively final
        // local, yet it must set the flag.
        final boolean[] loaded = new boolean[1];
        OnlineStoreLoader.StoreListingCallback callback = new OnlineStoreLoader.StoreListingCallback() {
            @Override
            public void onSuccess(List<StoreListing> storeListings) {
                loaded[0] = true;
            }

            // A failure sets nothing, so waitFor below ends with its ten-second timeout.
            @Override
            public void onFailure() {
            }
        };
        if (sticker) {
            OnlineStoreLoader.getInstance().downloadStickerStore(0, callback);
        } else {
            OnlineStoreLoader.getInstance().downloadThemesStore(0, callback);
        }
        CoreTestSupport.waitFor(() -> loaded[0]);
        // Only the listing that was just downloaded is searched, so the sticker flag must match
        // the id's kind.
        return sticker ? OnlineStoreLoader.getInstance().getStickerItem(id)
                : OnlineStoreLoader.getInstance().getThemeItem(id);
    }

    private <T extends DetailsActivity> T open(Class<T> cls, StoreItemInfo item) {
        Bundle args = new Bundle();
        // The item goes into a nested bundle under "bundle", together with the screen it came
        // from.
        args.putParcelable("extra_item", item);
        Intent intent = new Intent(mApp, cls).putExtra("bundle", args).putExtra("extra_from", "Themes");
        // setup runs the activity through create, start and resume, so its views exist before the
        // test clicks on them.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static Button action(DetailsActivity activity) {
        return activity.findViewById(R.id.button_download);
    }

    @Test
    public void aThemeIsDownloadedInstalledAndApplied() throws Exception {
        DetailsActivityThemes activity = open(DetailsActivityThemes.class, storeItem(2001, false));
        assertFalse(activity.isItemFinished());
        action(activity).performClick();
        // The download runs in the background, so the main looper is drained until the screen
        // reports that the item is finished.
        CoreTestSupport.waitFor(activity::isItemFinished);

        // The theme is unpacked under files/themes/<id>, and its description.json marks it as
        // installed.
        assertTrue(new File(mApp.getFilesDir(), "themes/2001/description.json").exists());
        assertEquals(2001, ThemeManager.getInstance().getCurrentThemeDescription().id);
        assertEquals(mApp.getString(R.string.activity_detail_installed), action(activity).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button_details_keyboard).getVisibility());
        // The shadow application records every broadcast sent, so the theme_applied action can be
        // looked for afterwards.
        assertTrue(shadowOf(mApp).getBroadcastIntents().stream()
                .anyMatch(i -> "theme_applied".equals(i.getAction())));
    }

    @Test
    public void withNoVideoTheVideoOfferSaysSo() throws Exception {
        DetailsActivityThemes activity = open(DetailsActivityThemes.class, storeItem(2001, false));
        action(activity).performClick();
        CoreTestSupport.waitFor(activity::isItemFinished);
        // Switched off only after the download, so only the video offer sees that no video is
        // available.
        TmeAds.setVideoAvailable(false);
        // Closes the keyboard that the button showed, so that the back press below goes to the
        // activity.
        activity.findViewById(R.id.button_details_keyboard).performClick(); // hides the keyboard shown
        activity.onBackPressed(); // the first theme downloaded: the video offer
        // Shows the offer dialog now, so the fragment can be found by its tag.
        activity.getFragmentManager().executePendingTransactions();
        ((WatchVideoRewardDialog) activity.getFragmentManager().findFragmentByTag("not_enough_coins"))
                .getView().findViewById(R.id.button_positive).performClick();
        // Runs the dialog transaction that the button click queued, before looking up
        // no_video_available.
        activity.getFragmentManager().executePendingTransactions();
        assertNotNull(activity.getFragmentManager().findFragmentByTag("no_video_available"));
        // No video was watched, so no reward coins were added to the zero balance.
        assertEquals(0, RedrawPreferences.getInstance().getTotalCoins());
    }

    @Test
    public void aStickerPackIsDownloadedIntoTheKeyboard() throws Exception {
        DetailsActivityStickers activity = open(DetailsActivityStickers.class, storeItem(3001, true));
        action(activity).performClick();
        // A sticker pack counts as installed once the sticker manager can find it by id, so the
        // test waits on that.
        CoreTestSupport.waitFor(() -> StickerManager.getInstance().findStickerById(3001) != null);

        assertTrue(activity.isItemFinished());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button_details_keyboard).getVisibility());
        assertEquals(mApp.getString(R.string.activity_detail_finish_sticker), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPricedThemeNeedsEnoughCoins() throws Exception {
        StoreItemInfo gold = storeItem(2101, false);
        assertTrue(gold.cost > 0);
        DetailsActivityThemes activity = open(DetailsActivityThemes.class, gold);

        // no coins: refused, nothing bought or downloaded
        action(activity).performClick();
        // Runs the queued fragment transaction so that the not_enough_coins dialog can be found.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNotNull(activity.getFragmentManager().findFragmentByTag("not_enough_coins"));
        assertFalse(CashierManager.getInstance().isItemPurchased(gold.id));
        // A null downloader shows that no download was started.
        assertEquals(null, activity.getDownloader());

        // enough coins: confirmed, paid for and downloaded
        RedrawPreferences.getInstance().updateCurrentCoins(gold.cost + 50);
        action(activity).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(CashierManager.getInstance().isItemPurchased(gold.id));
        assertEquals(50, RedrawPreferences.getInstance().getTotalCoins());
        CoreTestSupport.waitFor(activity::isItemFinished);
        assertEquals(gold.id, ThemeManager.getInstance().getCurrentThemeDescription().id);
    }

    @Test
    public void aFailedDownloadLeavesNothingInstalled() throws Exception {
        Parcel parcel = Parcel.obtain();
        // Round-trips the catalogue item through a Parcel to get a separate instance whose path
        // can be pointed elsewhere.
        storeItem(2002, false).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        StoreItemInfo item = StoreItemInfo.CREATOR.createFromParcel(parcel);
        // Points at a file the server does not serve, so the download fails.
        item.path = "http://127.0.0.1:" + StoreServer.DEFAULT_PORT + "/files/themes/missing.zip";
        DetailsActivityThemes activity = open(DetailsActivityThemes.class, item);
        action(activity).performClick();
        // The downloader goes back to null when the download ends, here by failing.
        CoreTestSupport.waitFor(() -> activity.getDownloader() == null);

        assertEquals(mApp.getString(R.string.activity_detail_download_failed), ShadowToast.getTextOfLatestToast());
        // No theme folder is left behind for the failed item.
        assertFalse(new File(mApp.getFilesDir(), "themes/2002").exists());
        assertFalse(activity.isItemFinished());
        // The button is enabled again, so the download can be tried once more.
        assertTrue(action(activity).isEnabled());
    }
}
