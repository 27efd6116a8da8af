/*
 * Drives the launcher activity end to end under Robolectric against a local store server, with
 * device assets shadowed by ShadowDeviceAssetList. setUp starts the server, registers the Picasso
 * provider and resumes MainActivity. Tests then move through the top tabs, the chip pages of each
 * ViewPager and the drawer menu. The RecyclerViews are measured by hand so rows can be found by
 * their name text. Background loads reach the UI only through idle(), so every UI step is followed
 * by it. mMakerIntent carries the theme maker's launch intent from openMaker to save. tearDown
 * stops the server, destroys the activity and clears the process-wide managers so the next test
 * starts fresh.
 */
package com.dramerio.redrawkeyboard.app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.Parcel;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.dramerio.redrawkeyboard.CoreTestSupport;
import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.api.PagerIndicator;
import com.dramerio.redrawkeyboard.RedrawPreferences;
import com.dramerio.redrawkeyboard.app.main.favorites.FavoritesFragment;
import com.dramerio.redrawkeyboard.app.main.languages.LanguagesFragment;
import com.dramerio.redrawkeyboard.app.main.main.MainFragment;
import com.dramerio.redrawkeyboard.app.main.purchase.CashierFragment;
import com.dramerio.redrawkeyboard.app.main.settings.SettingsFragment;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreItemInfo;
import com.dramerio.redrawkeyboard.app.main.store.personalize.online.PersonalizeAdapterOnline;
import com.dramerio.redrawkeyboard.app.main.store.stickers.online.StickersAdapterOnline;
import com.dramerio.redrawkeyboard.themes.ShadowDeviceAssetList;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dramerio.redrawkeyboard.cashier.CashierManager;
import com.dramerio.redrawkeyboard.themes.KeyboardThemeResources;
import com.dramerio.redrawkeyboard.themes.ThemeManager;
import com.dramerio.redrawkeyboard.themes.custom.CustomThemeManager;
import com.dramerio.redrawkeyboard.app.customkeyboard.CustomActivity;
import com.dramerio.redrawkeyboard.app.wallpaper.WallpaperActivity;
import com.dramerio.redrawkeyboard.fonts.FontManager;
import com.dramerio.redrawkeyboard.languages.LanguageManager;
import com.dramerio.redrawkeyboard.inputmethod.KeyboardHost;
import com.android.inputmethod.latin.settings.Settings;
import com.android.inputmethod.latin.settings.SettingsValues;
import com.dramerio.redrawkeyboard.stickers.StickerManager;
import com.dramerio.redrawkeyboard.stickers.StickersTest;
import com.dramerio.redrawkeyboard.app.details.DetailsActivityThemes;
import com.dramerio.storeserver.StoreServer;

import com.squareup.picasso.PicassoProvider;
import com.yalantis.ucrop.UCropActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * The app as its launcher starts it: splash, store tabs and chips, the local themes list, the
 * drawer screens and the keyboard button.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceAssetList.class)
public class MainActivityTest {

    /**
     * Kept so tests can drive the launcher's lifecycle (pause and resume, newIntent) and so
     * tearDown can destroy it.
     */
    private ActivityController<MainActivity> mController;
    private MainActivity mActivity;
    /**
     * Replaced by the offline languages test, which stops the server and starts a new one before
     * tearDown stops it again.
     */
    private StoreServer mServer;
    /**
     * Set by openMaker. save uses it to route the maker's result back to the launcher, and the
     * picture test uses it to build a second maker.
     */
    private Intent mMakerIntent;

    @Before
    public void setUp() throws Exception {
        // The server must be up before the activity is built, because the activity's first
        // catalogue loads go to it.
        mServer = CoreTestSupport.startStoreServer();
        // the platform creates the manifest's providers at start; the host leaves it to the test
        Robolectric.setupContentProvider(PicassoProvider.class);
        // setup() runs create, start, postCreate, resume and visible in order, so the store UI is
        // attached when the test starts.
        mController = Robolectric.buildActivity(MainActivity.class).setup();
        mActivity = mController.get();
        // Delivers the catalogue and theme loads that creation queued, so every test starts from a
        // filled store.
        idle();
    }

    @After
    public void tearDown() {
        mServer.stop();
        // The activity is destroyed before the singletons are cleared, so nothing still attached
        // can reach a cleared manager.
        mController.pause().stop().destroy();
        // the managers are process-wide; the next test's application starts them again
        CoreTestSupport.clearSingletons(CoreTestSupport.MANAGERS);
    }

    @Test
    public void splashShowsAdThenLetsTheUserIn() {
        // The splash is the latest dialog because it is the first one the launcher shows; later
        // dialogs would replace it here.
        Dialog splash = ShadowDialog.getLatestDialog();
        assertTrue(splash instanceof SplashScreenDialog);
        assertTrue(splash.isShowing());
        // the native ad stand-in filled the ad slot
        ViewGroup nativeView = splash.findViewById(R.id.fl_native);
        assertEquals(View.VISIBLE, nativeView.getVisibility());
        assertEquals(1, nativeView.getChildCount());

        // Moves six seconds of main-looper time forward at once, long enough for the splash to
        // reach its loaded state with the dismiss button shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        View dismiss = splash.findViewById(R.id.btn_dismiss);
        assertEquals(View.VISIBLE, dismiss.getVisibility());
        assertEquals(mActivity.getString(R.string.splash_loaded),
                ((TextView) splash.findViewById(R.id.loading_text)).getText().toString());
        // Dismissing is the only way in that the test takes; the splash must then no longer be
        // showing.
        dismiss.performClick();
        idle();
        assertFalse(splash.isShowing());
    }

    @Test
    public void themesTabShowsChipsAndTheCatalogueThemes() throws Exception {
        TabLayout tabs = mActivity.findViewById(R.id.tab_layout);
        // Tab order matters, because MainFragment.TAB_STICKERS and TAB_PERSONALIZE are used as
        // indexes into these tabs in later tests.
        assertEquals(3, tabs.getTabCount());
        assertEquals("Themes", tabs.getTabAt(0).getText().toString());
        assertEquals("Stickers", tabs.getTabAt(1).getText().toString());
        assertEquals("Personalize", tabs.getTabAt(2).getText().toString());

        // Chip titles come from each tab's custom view, not from the tab text, which chipNames
        // reads through R.id.textView.
        assertEquals(List.of("Trending", "Premium", "Your themes", "Custom"),
                chipNames(mActivity.findViewById(R.id.tab_layout_themes)));
        ViewPager themes = mActivity.findViewById(R.id.pager_themes);
        // The expected list is read from the bundled catalogue asset, so the test follows the
        // catalogue instead of hard-coding item names.
        assertEquals(catalogueNames("themes", "trending"), listedNames(themes));

        // Page index 1 is the Premium chip, in the chip order asserted above.
        themes.setCurrentItem(1);
        idle();
        assertEquals(catalogueNames("themes", "premium"), listedNames(themes));
    }

    @Test
    public void stickersAndPersonalizeTabsListTheCatalogue() throws Exception {
        TabLayout tabs = mActivity.findViewById(R.id.tab_layout);
        // Selecting the tab alone switches the content; idle then delivers that page's catalogue
        // load.
        tabs.getTabAt(MainFragment.TAB_STICKERS).select();
        idle();
        assertEquals(List.of("Trending", "Your stickers"),
                chipNames(mActivity.findViewById(R.id.tab_layout_stickers)));
        List<String> stickers = listedNames(mActivity.findViewById(R.id.pager_stickers));
        // A null chip makes catalogueNames take the first stickers chip, which the Trending page
        // shows.
        assertEquals(catalogueNames("stickers", null), stickers);

        tabs.getTabAt(MainFragment.TAB_PERSONALIZE).select();
        idle();
        // leaving the stickers tab shows an interstitial (the ad stand-in's placeholder)
        Dialog interstitial = ShadowDialog.getLatestDialog();
        assertTrue(interstitial.isShowing());
        assertFalse(interstitial instanceof SplashScreenDialog);

        assertEquals(List.of("Wallpapers", "Fonts", "Sounds"),
                chipNames(mActivity.findViewById(R.id.tab_layout_personalize)));
        ViewPager personalize = mActivity.findViewById(R.id.pager_personalize);
        // Page 0 of personalize is Wallpapers and page 1 is Fonts, matching the chip order
        // asserted just above.
        assertEquals(catalogueNames("personalize", "wallpapers"), listedNames(personalize));
        personalize.setCurrentItem(1);
        idle();
        assertEquals(catalogueNames("personalize", "fonts"), listedNames(personalize));
        // fonts and sounds pages offer the keyboard button
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.button_toggle_keyboard).getVisibility());
    }

    @Test
    public void localThemesApplyDeleteAndUndo() throws Exception {
        // Two copies of the bundled theme with ids 7001 and 7002, so the list holds Classic plus
        // two downloads.
        File night = installTheme("night", 7001, "Night");
        File day = installTheme("day", 7002, "Day");
        ViewPager themes = mActivity.findViewById(R.id.pager_themes);
        // Page 2 is the "Your themes" chip, which lists installed themes.
        themes.setCurrentItem(2);
        idle();
        RecyclerView list = currentList(themes);
        // Classic is the bundled theme; the downloads are added in directory order, hence
        // sortedNames.
        assertEquals(List.of("Classic", "Day", "Night"), sortedNames(list));

        // apply Night
        row(list, "Night").performClick();
        idle();
        // Tapping a row applies it, so the current theme id becomes Night's 7001.
        assertEquals(7001, ThemeManager.getInstance().getCurrentThemeDescription().id);
        assertEquals(View.VISIBLE, row(list, "Night").findViewById(R.id.image_overlay).getVisibility());
        // Only the applied theme's overlay is visible; the previous one (Classic) turns invisible.
        assertEquals(View.INVISIBLE, row(list, "Classic").findViewById(R.id.image_overlay).getVisibility());
        // the bundled theme has no delete button; the applied one cannot be deleted
        assertEquals(View.INVISIBLE, row(list, "Classic").findViewById(R.id.image_delete).getVisibility());
        // Deleting the applied theme must do nothing: the list keeps all three and Night's
        // directory stays on disk.
        row(list, "Night").findViewById(R.id.image_delete).performClick();
        idle();
        assertEquals(List.of("Classic", "Day", "Night"), sortedNames(list));
        assertTrue(night.exists());

        // delete Day, then undo
        row(list, "Day").findViewById(R.id.image_delete).performClick();
        idle();
        assertEquals(List.of("Classic", "Night"), sortedNames(list));
        // Tapping the snackbar action undoes the delete, and the Day directory must still exist,
        // so nothing is removed before the snackbar ends.
        Snackbar.SnackbarLayout snackbar = findSnackbar();
        snackbar.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        idle();
        assertEquals(List.of("Classic", "Day", "Night"), sortedNames(list));
        assertTrue(day.exists());

        // delete Day and let the snackbar go: the theme is removed
        row(list, "Day").findViewById(R.id.image_delete).performClick();
        idle();
        // Five seconds of looper time lets the snackbar time out; only then is the directory
        // removed, and the idle that follows delivers the list update.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        idle();
        assertFalse(day.exists());
        assertEquals(List.of("Classic", "Night"), sortedNames(list));
    }

    @Test
    public void localStickerPacksDeleteOneAfterAnotherAndUndo() throws Exception {
        StickersTest.installPack(mActivity, "cats", 7, "Cats");
        StickersTest.installPack(mActivity, "dogs", 8, "Dogs");
        // Installed packs are read off the main thread, so the test waits for the manager's count
        // before opening the page.
        StickerManager.getInstance().getInstalledStickersAsync();
        CoreTestSupport.waitFor(() -> StickerManager.getInstance().getNumberOfStickerPacks() == 2);
        ((TabLayout) mActivity.findViewById(R.id.tab_layout)).getTabAt(MainFragment.TAB_STICKERS).select();
        ViewPager stickers = mActivity.findViewById(R.id.pager_stickers);
        // Page 1 of stickers is "Your stickers", which lists installed packs.
        stickers.setCurrentItem(1);
        idle();
        RecyclerView list = currentList(stickers);
        assertEquals(List.of("Cats", "Dogs"), sortedNames(list));

        // delete Cats, then Dogs while Cats' snackbar shows: Cats is deleted, Dogs is undone
        row(list, "Cats").findViewById(R.id.image_delete).performClick();
        idle();
        // The second delete comes while the first snackbar still shows, so both rows leave the
        // list at once.
        row(list, "Dogs").findViewById(R.id.image_delete).performClick();
        idle();
        assertEquals(List.of(), names(list));
        // findSnackbar returns the first snackbar in the view tree. Its undo must bring back Dogs
        // only, while Cats' delete goes through once that first snackbar is replaced.
        findSnackbar().findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        // The undone row comes back through an asynchronous reload, so the test polls rather than
        // asserting after idle.
        CoreTestSupport.waitFor(() -> names(list).equals(List.of("Dogs")));
        assertFalse(new File(mActivity.getFilesDir(), "stickers/cats").exists());
        assertTrue(new File(mActivity.getFilesDir(), "stickers/dogs").exists());
    }

    @Test
    public void aClosedYourStickersPageIsNoLongerUpdated() throws Exception {
        ((TabLayout) mActivity.findViewById(R.id.tab_layout)).getTabAt(MainFragment.TAB_STICKERS).select();
        ViewPager stickers = mActivity.findViewById(R.id.pager_stickers);
        stickers.setCurrentItem(1);
        idle();
        RecyclerView list = currentList(stickers);
        // The page starts empty because no pack is installed yet.
        assertEquals(0, list.getAdapter().getItemCount());
        // the drawer's settings replace the store and its pages
        ((NavigationView) mActivity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_settings, 0);
        idle();

        // The pack is installed and loaded only after settings has replaced the store, so a late
        // load cannot reach the removed page.
        StickersTest.installPack(mActivity, "cats", 7, "Cats");
        StickerManager.getInstance().getInstalledStickersAsync();
        CoreTestSupport.waitFor(() -> StickerManager.getInstance().getNumberOfStickerPacks() == 1);
        idle();
        // The list is still empty: the removed page's adapter took no part in the reload.
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void aStickerAdRowBoundAgainHoldsOneAd() throws Exception {
        ((TabLayout) mActivity.findViewById(R.id.tab_layout)).getTabAt(MainFragment.TAB_STICKERS).select();
        idle();
        RecyclerView list = currentList(mActivity.findViewById(R.id.pager_stickers));
        StickersAdapterOnline adapter = (StickersAdapterOnline) list.getAdapter();
        // The first catalogue sticker is the template for the seven items built below.
        StoreItemInfo first = adapter.getItems().get(0).getThemeInfo();
        // seven stickers: an ad row follows the sixth
        List<StickersAdapterOnline.OnlineStoreItem> items = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            // A parcel round trip makes each item a separate StoreItemInfo, so setting the id does
            // not change the template or the earlier copies.
            Parcel parcel = Parcel.obtain();
            first.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            StoreItemInfo sticker = StoreItemInfo.CREATOR.createFromParcel(parcel);
            // Ids run from first.id to first.id + 6, so every row is distinct.
            sticker.id = first.id + i;
            sticker.package_name = null;
            items.add(StickersAdapterOnline.OnlineStoreItem.newStickerItem(sticker));
        }
        // Seven items put exactly one ad row after the sixth, so the only native ad container in
        // the list belongs to that row.
        adapter.updateItems(items);
        layout(list);
        // the rows' insert animations end
        list.getItemAnimator().endAnimations();
        ViewGroup ad = list.findViewById(R.id.native_ad_container);
        // One child means the ad row was filled once.
        assertEquals(1, ad.getChildCount());

        // a coin balance change binds every row again
        adapter.onCurrencyUpdated();
        layout(list);
        ad = list.findViewById(R.id.native_ad_container);
        // Still one child after rebinding: binding the same ad row again must not add a second ad
        // view.
        assertEquals(1, ad.getChildCount());
    }

    @Test
    public void aFontThatFailsToDownloadIsNeitherSelectedNorReportedApplied() throws Exception {
        ((TabLayout) mActivity.findViewById(R.id.tab_layout)).getTabAt(MainFragment.TAB_PERSONALIZE).select();
        ViewPager personalize = mActivity.findViewById(R.id.pager_personalize);
        personalize.setCurrentItem(1);
        idle();
        RecyclerView list = currentList(personalize);
        // The Mono row is the first item of the Fonts page; its info object is shared with the
        // adapter, so editing its path changes what the tap downloads.
        StoreItemInfo mono = ((PersonalizeAdapterOnline) list.getAdapter()).getItems().get(0).getThemeInfo();
        // The font in use before the tap, which must still be current afterwards.
        String font = FontManager.getInstance().getCurrentFontDescription().getFileName();
        // the server no longer has the file
        mono.path = mono.path.replace("mono.ttf", "gone.ttf");
        row(list, "Mono").performClick();
        // the downloads run one after another: this runs once the font's has ended
        final boolean[] ended = new boolean[1];
        // SERIAL_EXECUTOR runs tasks in submission order, so this marker is set only after the
        // font download queued by the tap has finished.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> ended[0] = true);
        CoreTestSupport.waitFor(() -> ended[0]);
        idle();

        // A failed download must leave no file behind under the name the row now points to.
        assertFalse(new File(mActivity.getFilesDir(), "font/gone.ttf").exists());
        assertEquals(font, FontManager.getInstance().getCurrentFontDescription().getFileName());
        // Another toast may appear, but not the success message.
        assertFalse(mActivity.getString(R.string.personalize_font_applied_successfully)
                .equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void drawerItemsOpenTheirScreensAndBackReturnsToTheStore() {
        NavigationView nav = mActivity.findViewById(R.id.nav_view);
        // ids and screens are parallel arrays: each menu id must open the fragment class at the
        // same index.
        int[] ids = {R.id.nav_favorites, R.id.nav_languages, R.id.nav_purchase, R.id.nav_settings};
        Class<?>[] screens = {FavoritesFragment.class, LanguagesFragment.class, CashierFragment.class,
                SettingsFragment.class};
        for (int i = 0; i < ids.length; i++) {
            nav.getMenu().performIdentifierAction(ids[i], 0);
            idle();
            assertTrue(screens[i].isInstance(shownFragment()));
            // showsFragment and showsMainFragment are the activity's own view of what is shown,
            // checked against the fragment manager.
            assertTrue(mActivity.showsFragment(ids[i]));
            assertFalse(mActivity.showsMainFragment());
        }
        // settings lists the preferences
        RecyclerView prefs = ((SettingsFragment) shownFragment()).getListView();
        // A count above zero shows the preference list was actually inflated.
        assertTrue(prefs.getAdapter().getItemCount() > 0);

        // Back from any drawer screen returns straight to the store, not through the earlier
        // screens opened in the loop.
        mActivity.onBackPressed();
        idle();
        assertTrue(shownFragment() instanceof MainFragment);
        assertTrue(mActivity.showsMainFragment());
    }

    @Test
    public void theLanguagesScreenLeftOfflineHearsNothingOfTheLateDownload() throws Exception {
        // With the server stopped, the languages list cannot load while the screen is open.
        mServer.stop();
        NavigationView nav = mActivity.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.nav_languages, 0);
        idle();
        mActivity.onBackPressed();
        idle();
        // The languages screen is gone before its load result arrives.
        assertTrue(shownFragment() instanceof MainFragment);
        // the download fails only now, after the screen is gone
        LanguageManager.getInstance().processLanguagesList(null);
        idle();
        // A new server replaces the stopped one, because tearDown calls stop on mServer.
        mServer = CoreTestSupport.startStoreServer();
    }

    @Test
    public void cashierVideoRewardAddsCoins() {
        NavigationView nav = mActivity.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.nav_purchase, 0);
        idle();
        RecyclerView list = mActivity.findViewById(R.id.recycler_view);
        // The cashier list is laid out by hand so its rows exist as children.
        layout(list);
        View video = row(list, mActivity.getString(R.string.sku_watch_video_title));
        // The video row must report a video ready before the first tap.
        assertEquals(mActivity.getString(R.string.cashier_video_ready),
                ((TextView) video.findViewById(R.id.text_subtitle)).getText().toString());
        int coins = RedrawPreferences.getInstance().getTotalCoins();
        video.performClick();
        idle();
        assertTrue(RedrawPreferences.getInstance().getTotalCoins() > coins);
        // The header coin count must show the new total, not just the stored preference.
        assertEquals(String.valueOf(RedrawPreferences.getInstance().getTotalCoins()),
                ((TextView) mActivity.findViewById(R.id.text_coins)).getText().toString());
        // each later tap loads one new video, which rewards once
        int reward = RedrawPreferences.getInstance().getTotalCoins() - coins;
        for (int tap = 2; tap <= 4; tap++) {
            row(list, mActivity.getString(R.string.sku_watch_video_title)).performClick();
            idle();
            // With a first reward of r, after tap 3 the total must be coins + 3r: one reward per
            // tap, never two.
            assertEquals(coins + tap * reward, RedrawPreferences.getInstance().getTotalCoins());
        }
    }

    @Test
    public void keyboardButtonShowsAndHidesTheKeyboard() {
        // The button is enabled first; it is expected to show only on pages that offer it.
        mActivity.enableKeyboardFab();
        View button = mActivity.findViewById(R.id.button_toggle_keyboard);
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);

        button.performClick();
        assertTrue(mActivity.isKeyboardVisible());
        // The shadow input method manager records the show and hide requests, so both the
        // activity's flag and the system's state are checked.
        assertTrue(shadowOf(imm).isSoftInputVisible());
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.edit_keyboard_preview).getVisibility());

        button.performClick();
        assertFalse(mActivity.isKeyboardVisible());
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }

    @Test
    public void keyboardStickerStoreButtonOpensTheStickersTab() {
        // A new intent reaches the resumed activity through onNewIntent, as the keyboard's sticker
        // store button would send it.
        mController.newIntent(new android.content.Intent(mActivity, MainActivity.class)
                .putExtra("extra_sticker_store", true));
        idle();
        TabLayout tabs = mActivity.findViewById(R.id.tab_layout);
        assertEquals(MainFragment.TAB_STICKERS, tabs.getSelectedTabPosition());
    }

    @Test
    public void oceanLikedFromItsDetailsIsInTheFavoritesThemesTabUntilUnliked() throws Exception {
        // Ocean is on the first themes page, which is current after setUp.
        likeFromDetails(row(currentList(mActivity.findViewById(R.id.pager_themes)), "Ocean"), true);
        ((NavigationView) mActivity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_favorites, 0);
        idle();
        ViewPager favorites = shownFragment().getView().findViewById(R.id.pager);
        // After the like, the favorites themes page lists only Ocean.
        assertEquals(List.of("Ocean"), listedNames(favorites));

        likeFromDetails(row(currentList(favorites), "Ocean"), false);
        // Favorites refresh asynchronously after the unlike, so the test polls until the page is
        // empty.
        CoreTestSupport.waitFor(() -> listedNames(favorites).isEmpty());
    }

    /** Opens the row's details, taps the like control (now showing liked or not) and goes back. */
    private void likeFromDetails(View row, boolean liked) throws Exception {
        row.performClick();
        // The row tap only records the details intent; the details activity is built from it here.
        ActivityController<DetailsActivityThemes> details = Robolectric.buildActivity(DetailsActivityThemes.class,
                shadowOf(mActivity).getNextStartedActivity()).setup();
        CheckBox like = details.get().findViewById(R.id.check_like);
        like.performClick();
        assertEquals(liked, like.isChecked());
        // The checkbox text is the like count, so one like reads "1" and an unlike reads "0".
        assertEquals(liked ? "1" : "0", like.getText().toString());
        // Waits until the server's count for item 2001 matches, so the launcher reloads favorites
        // only after the server has the change.
        CoreTestSupport.waitFor(() -> mServer.getLikes(2001) == (liked ? 1 : 0));
        details.pause().stop().destroy();
        // Pausing and resuming the launcher stands in for returning to it from details, which is
        // when it refreshes.
        mController.pause().resume();
        idle();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void themePreviewsLoadFromTheStoreServer() throws Exception {
        ImageView ocean = row(currentList(mActivity.findViewById(R.id.pager_themes)), "Ocean").findViewById(R.id.image_preview);
        // The expected colour is the top-left pixel of the stub image the server serves.
        int color = BitmapFactory.decodeFile("stubs/store/files/previews/ocean.png").getPixel(0, 0);
        // Polls until the image loader has placed the downloaded preview in the row.
        CoreTestSupport.waitFor(() -> ((BitmapDrawable) ocean.getDrawable()).getBitmap().getPixel(0, 0) == color);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aDownloadedWallpaperOpensInWallpaperActivity() throws Exception {
        ((TabLayout) mActivity.findViewById(R.id.tab_layout)).getTabAt(MainFragment.TAB_PERSONALIZE).select();
        idle();
        View sunset = row(currentList(mActivity.findViewById(R.id.pager_personalize)), "Sunset");
        // The first tap downloads the wallpaper; the file must reach the stub's size before the
        // second tap.
        sunset.performClick();
        long size = new File("stubs/store/files/wallpapers/sunset.png").length();
        CoreTestSupport.waitFor(() -> new File(mActivity.getFilesDir(), "wallpaper/sunset.png").length() == size);
        // Once the file is there, the same tap opens WallpaperActivity instead of downloading.
        sunset.performClick();
        WallpaperActivity wallpaper = Robolectric.buildActivity(WallpaperActivity.class,
                shadowOf(mActivity).getNextStartedActivity()).setup().get();
        assertTrue(wallpaper.findViewById(R.id.button_set_wallpaper).isEnabled());
    }

    @Test
    public void aDownloadedFontIsSelectedAndTheKeyLabelsUseIt() throws Exception {
        // a personalize screen opened and closed before the font is chosen takes no part in it
        ActivityController<PersonalizeActivity> closedList = Robolectric.buildActivity(PersonalizeActivity.class).setup();
        closedList.pause().stop().destroy();
        // The keyboard host is built before the font changes, so the keys must pick up the new
        // font without being rebuilt.
        final KeyboardHost keyboard = new KeyboardHost(InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_NONE);
        ((TabLayout) mActivity.findViewById(R.id.tab_layout)).getTabAt(MainFragment.TAB_PERSONALIZE).select();
        ViewPager personalize = mActivity.findViewById(R.id.pager_personalize);
        personalize.setCurrentItem(1);
        idle();
        row(currentList(personalize), "Mono").performClick();
        // Font selection finishes after the download, so the test polls the current font's file
        // name.
        CoreTestSupport.waitFor(() -> "mono.ttf".equals(FontManager.getInstance().getCurrentFontDescription().getFileName()));
        final Typeface[] drawn = new Typeface[1];
        // The Canvas subclass records the typeface used to draw the "a" key label instead of
        // drawing it; the 1080x1000 bitmap only gives it a target.
        keyboard.inputView.getKeyboardView().draw(new Canvas(Bitmap.createBitmap(1080, 1000, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, int start, int end, float x, float y, Paint paint) {
                if ("a".equalsIgnoreCase(text)) drawn[0] = paint.getTypeface();
            }
        });
        assertNotEquals(Typeface.DEFAULT, drawn[0]);
        // The label must use the manager's current typeface, not merely some non-default one.
        assertEquals(FontManager.getInstance().getCurrentTypeface(), drawn[0]);
        assertNull(shadowOf(closedList.get()).getResultIntent());
    }

    @Test
    public void aBigPictureNotificationIsPostedOnAChannelOfTheApp() throws Exception {
        final RemoteBigPictureNotificationService service =
                Robolectric.buildService(RemoteBigPictureNotificationService.class).create().get();
        // The builder's URL points at the local store server's ocean preview.
        final Intent work = new RemoteBigPictureNotificationService.IntentBuilder(mActivity)
                .setNotificationId(7)
                .setTitle("New themes")
                .setBody("Ocean is in the store")
                .setBigPictureUrl(mActivity.getString(R.string.store_server_url) + "files/previews/ocean.png")
                .setPendingIntent(PendingIntent.getActivity(mActivity, 0,
                        new Intent(mActivity, MainActivity.class), PendingIntent.FLAG_IMMUTABLE))
                .build();
        // the job runs off the main thread, where the picture download may block
        Thread job = new Thread(() -> service.onHandleWork(work));
        job.start();
        // The join waits at most ten seconds, so a stuck download fails the assertions below
        // instead of hanging the test.
        job.join(10000);
        NotificationManager manager = (NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(manager).getNotification(7);
        assertEquals("New themes", posted.extras.getString(Notification.EXTRA_TITLE));
        // The notification's channel id must name a channel that exists on the manager.
        assertNotNull(manager.getNotificationChannel(posted.getChannelId()));
    }

    @Test
    public void settingsChangedOnTheScreenAreReadByTheKeyboard() {
        ((NavigationView) mActivity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_settings, 0);
        idle();
        RecyclerView prefs = ((SettingsFragment) shownFragment()).getListView();
        // Progress 100 is the top of the keyboard size slider, which maps to a height percent of
        // 1.
        slide(prefRow(prefs, R.string.pref_title_keyboard_size), 100);
        // Progress 0 is the bottom of the font size slider, which maps to the minimum character
        // key font size.
        slide(prefRow(prefs, R.string.pref_title_font_size), 0);
        prefRow(prefs, R.string.pref_title_sound).performClick(); // on: off by default
        prefRow(prefs, R.string.pref_title_vibration).performClick(); // off: on by default
        prefRow(prefs, R.string.pref_title_numbers_row).performClick();
        idle();

        // The keyboard is built after the changes, so it reads the stored values as the input
        // method would.
        final KeyboardHost keyboard = new KeyboardHost(InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_NONE);
        final RedrawPreferences preferences = RedrawPreferences.getInstance();
        assertEquals(1f, preferences.getKeyboardHeightPercent(), 0f);
        // The drawn keyboard view height must equal the height the preferences compute.
        assertEquals(preferences.getKeyboardHeight(), keyboard.inputView.getKeyboardView().getHeight());
        assertEquals(mActivity.getResources().getDimensionPixelSize(R.dimen.kbd_char_key_min_font_size),
                preferences.getCharKeyFontSize());
        final SettingsValues settings = Settings.getInstance().getCurrent();
        assertTrue(settings.mSoundOn);
        assertFalse(settings.mVibrateOn);
        // The numbers row preference was switched on from its default, so the row is shown.
        assertEquals(View.VISIBLE, keyboard.inputView.getNumbersView().getVisibility());
    }

    @Test
    public void aThemeMadeInTheMakerIsSavedAndAppliedOnTheKeyboard() {
        // Colour positions 2, 3 and 4 of the background, key and label rows give the three colours
        // asserted below.
        CustomActivity maker = openMaker();
        pick(maker, R.id.recycler_background_color, 2);
        pick(maker, R.id.recycler_key_color, 3);
        pick(maker, R.id.recycler_label_color, 4);
        save(maker);

        // A saved maker theme becomes current under the single custom theme id.
        assertEquals(CustomThemeManager.CUSTOM_THEME_ID, ThemeManager.getInstance().getCurrentThemeDescription().id);
        KeyboardThemeResources theme = ThemeManager.getInstance().getCurrentTheme();
        assertEquals(0xFF1565C0, ((ColorDrawable) theme.keyboardBackground).getColor());
        // The key drawable is an inset around a gradient, so its colour is read from the inner
        // GradientDrawable.
        Drawable key = ((InsetDrawable) theme.keyBackground.normal.getCurrent()).getDrawable();
        assertEquals(0xFFFB8C00, ((GradientDrawable) key).getColor().getDefaultColor());
        assertEquals(0xFFE53935, theme.keyLabel.normal.getDefaultColor());
        RecyclerView custom = currentList(mActivity.findViewById(R.id.pager_themes));
        // The Custom page lists the saved theme first, then the create cell.
        assertEquals(List.of("Custom theme", "Create a theme"), names(custom));
        assertEquals(View.VISIBLE, row(custom, "Custom theme").findViewById(R.id.image_overlay).getVisibility());
    }

    @Test
    public void leavingTheMakerKeepsTheAppliedCustomThemeMarked() {
        // A maker saved unchanged gives the first custom theme.
        save(openMaker());
        // a theme saved as it starts has readable (black) labels
        assertEquals(0xFF212121, ThemeManager.getInstance().getCurrentTheme().keyLabel.normal.getDefaultColor());
        // The coins credited equal the cost of slot 2, which is what a second custom theme would
        // need.
        RedrawPreferences.getInstance().updateCurrentCoins(CashierManager.getSlotCostForSlot(2));
        CustomActivity maker = openMaker();
        // Back in the maker asks for confirmation; the positive button leaves without saving.
        maker.onBackPressed();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(maker.isFinishing());
        idle();
        RecyclerView custom = currentList(mActivity.findViewById(R.id.pager_themes));
        // Child 0 is the saved theme and stays marked applied; child 1 is the create cell.
        assertEquals(View.VISIBLE, custom.getChildAt(0).findViewById(R.id.image_overlay).getVisibility());
        assertEquals(View.INVISIBLE, custom.getChildAt(1).findViewById(R.id.image_overlay).getVisibility());
    }

    @Test
    public void aPicturePickedWhileTheMakerIsRecreatedGoesOnToTheCrop() {
        // The permission is granted up front so the image tap goes straight to the gallery picker.
        shadowOf(mActivity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        openMaker();
        // openMaker's intent builds a maker whose controller the test keeps, so it can be
        // recreated.
        ActivityController<CustomActivity> maker = Robolectric.buildActivity(CustomActivity.class, mMakerIntent).setup();
        maker.get().findViewById(R.id.image_background).performClick();
        Intent gallery = shadowOf(maker.get()).getNextStartedActivityForResult().intent;
        // Recreating drops the instance that started the gallery; the result must still lead to
        // the crop step.
        maker.recreate();
        shadowOf(maker.get()).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        // The crop request must come from the recreated instance, which received the gallery
        // result.
        ShadowActivity.IntentForResult crop = shadowOf(maker.get()).getNextStartedActivityForResult();
        assertNotNull(crop);
        assertEquals(UCropActivity.class.getName(), crop.intent.getComponent().getClassName());
    }

    @Test
    public void thePagerIndicatorOfASinglePageShowsNoIndicators() {
        ViewPager pager = new ViewPager(mActivity);
        PagerIndicator indicator = new PagerIndicator(mActivity);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 1;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        indicator.setViewPager(pager);
        // A scroll on a one-page pager must not create any indicator dots.
        indicator.onPageScrolled(0, 0.5f, 540);
        assertEquals(0, ((ViewGroup) indicator.findViewById(R.id.layout_indicators)).getChildCount());
    }

    // helpers

    private static void slide(View row, int progress) {
        // Seek bar preferences lay out their bar under R.id.seekbar, which this helper expects.
        SeekBar bar = row.findViewById(R.id.seekbar);
        bar.setProgress(progress);
        // The stop-tracking event a real drag ends with is passed to the listener directly, so the
        // preference acts on the new progress.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    private View prefRow(RecyclerView list, int title) {
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.title);
            // Rows built from the platform preference layout carry android.R.id.title instead of
            // the app's id.
            if (text == null) {
                text = list.getChildAt(i).findViewById(android.R.id.title);
            }
            // Titles are matched by exact text, so a preference whose title is not laid out throws
            // below.
            if (text != null && mActivity.getString(title).contentEquals(text.getText())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no preference " + mActivity.getString(title));
    }

    /** The Custom chip's create cell opens the theme maker. */
    private CustomActivity openMaker() {
        ViewPager themes = mActivity.findViewById(R.id.pager_themes);
        // Page 3 is the Custom chip, whose list holds the create cell.
        themes.setCurrentItem(3);
        idle();
        row(currentList(themes), mActivity.getString(R.string.themes_custom_create)).performClick();
        // The maker is started for a result; its intent is kept so save can deliver that result.
        mMakerIntent = shadowOf(mActivity).getNextStartedActivityForResult().intent;
        // The maker is built by the test, because Robolectric only records the start request.
        return Robolectric.buildActivity(CustomActivity.class, mMakerIntent).setup().get();
    }

    /** Done: the maker's result goes back to the launcher, which then shows the keyboard. */
    private void save(CustomActivity maker) {
        // Done must finish the maker; its result code and intent are read from the shadow below.
        maker.findViewById(R.id.fab_done).performClick();
        assertTrue(maker.isFinishing());
        // Hands the maker's result to the launcher's onActivityResult, as the platform would on
        // return.
        shadowOf(mActivity).receiveResult(mMakerIntent, shadowOf(maker).getResultCode(), shadowOf(maker).getResultIntent());
        // One second of looper time lets the launcher apply the theme and show the keyboard before
        // the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(mActivity.isKeyboardVisible());
    }

    /** Taps the colour circle at this position in one of the maker's colour rows. */
    private static void pick(CustomActivity maker, int recycler, int position) {
        RecyclerView colors = maker.findViewById(recycler);
        // A 2000-pixel-wide layout gives the colour row room for enough circles that the position
        // indexes a laid-out child.
        colors.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        colors.layout(0, 0, 2000, 200);
        colors.getChildAt(position).performClick();
    }

    /**
     * Runs the main loop until the store's background loads have been delivered.
     */
    private void idle() {
        // Fifty rounds, each an idle and a 10 ms sleep, give background threads time to post their
        // results. The following idle delivers what they posted.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // A last idle runs anything posted during the final sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Fragment shownFragment() {
        // Drawer screens and the store all replace the fragment in this one container.
        return mActivity.getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder);
    }

    private static List<String> chipNames(TabLayout tabs) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // Each chip uses a custom view, so the text is read from its R.id.textView.
            names.add(((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.textView)).getText().toString());
        }
        return names;
    }

    /**
     * The list of the pager's current page.
     */
    private RecyclerView currentList(ViewPager pager) {
        // ViewPager keeps neighbouring pages as children, so the current page is found by
        // position, not by child index.
        int current = pager.getCurrentItem();
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            ViewPager.LayoutParams lp = (ViewPager.LayoutParams) page.getLayoutParams();
            // Each page lies at its item index times the pager width. With a width of 1080, item 2
            // starts at 2160; decor children such as indicators are skipped.
            if (!lp.isDecor && page.getLeft() == current * pager.getWidth()) {
                RecyclerView list = page.findViewById(R.id.recycler_view);
                // The list is laid out before returning so its rows exist as children.
                layout(list);
                return list;
            }
        }
        throw new AssertionError("no page " + current);
    }

    private List<String> listedNames(ViewPager pager) {
        return names(currentList(pager));
    }

    private void layout(RecyclerView list) {
        // A 20000-pixel-tall layout gives room for every row of the test lists, so getChildAt sees
        // them all, not just the visible ones.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
    }

    private List<String> names(RecyclerView list) {
        layout(list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.text_name);
            // Some row types name their item in R.id.text_title instead of text_name.
            if (name == null) {
                name = list.getChildAt(i).findViewById(R.id.text_title);
            }
            // A row with neither id fails here with a null pointer, which is why every list
            // checked has named rows.
            names.add(name.getText().toString());
        }
        return names;
    }

    /**
     * Downloaded themes come in directory order, so the names are compared sorted.
     */
    private List<String> sortedNames(RecyclerView list) {
        List<String> names = names(list);
        // Sorting in place is fine because names returns a fresh list each call.
        java.util.Collections.sort(names);
        return names;
    }

    private View row(RecyclerView list, String name) {
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView text = row.findViewById(R.id.text_name);
            if (text == null) {
                text = row.findViewById(R.id.text_title);
            }
            // Returns the first row with this exact text, so the names in a list must be unique
            // for the lookups to be unambiguous.
            if (name.contentEquals(text.getText())) {
                return row;
            }
        }
        throw new AssertionError("no row " + name);
    }

    private Snackbar.SnackbarLayout findSnackbar() {
        // Snackbars attach inside the activity content, so the search starts there.
        ViewGroup content = mActivity.findViewById(android.R.id.content);
        Snackbar.SnackbarLayout found = findSnackbar(content);
        assertNotNull(found);
        return found;
    }

    /**
     * Searches depth-first in child order and returns null when none is found; the caller turns
     * null into a failure.
     */
    private static Snackbar.SnackbarLayout findSnackbar(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof Snackbar.SnackbarLayout) {
                return (Snackbar.SnackbarLayout) child;
            }
            if (child instanceof ViewGroup) {
                Snackbar.SnackbarLayout found = findSnackbar((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The item names of a catalogue chip (null: the first chip), from the bundled asset.
     */
    private List<String> catalogueNames(String section, String chip) throws Exception {
        String json;
        try (InputStream in = mActivity.getAssets().open("redrawkeyboard.json")) {
            // The "\\A" delimiter makes the whole stream a single token, so next() returns the
            // full asset text.
            json = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
        JSONArray chips = new JSONObject(json).getJSONArray(section);
        for (int i = 0; i < chips.length(); i++) {
            JSONObject c = chips.getJSONObject(i);
            // Chip names match without regard to case, so "trending" finds "Trending"; a null chip
            // matches the first chip in the section.
            if (chip == null || chip.equalsIgnoreCase(c.getString("name"))) {
                List<String> names = new ArrayList<>();
                JSONArray items = c.getJSONArray("items");
                for (int j = 0; j < items.length(); j++) {
                    names.add(items.getJSONObject(j).getString("name"));
                }
                return names;
            }
        }
        throw new AssertionError("no chip " + chip);
    }

    /**
     * Puts a copy of the bundled theme into the download directory, as a theme download does.
     */
    private File installTheme(String dir, int id, String name) throws Exception {
        File root = new File(mActivity.getFilesDir(), "themes/" + dir);
        // The bundled classic theme gives the copy all its files, so it loads like a real
        // download.
        copyAssets("themes/classic", root);
        try (OutputStream out = new FileOutputStream(new File(root, "description.json"))) {
            // The copied description is overwritten with the given name and id, so each copy is a
            // distinct theme.
            out.write(("{\"name\": \"" + name + "\", \"id\": " + id + ", \"preview\": \"preview.png\"}").getBytes("UTF-8"));
        }
        // The manager rescans its themes, so the new directory is listed without restarting the
        // app.
        ThemeManager.getInstance().resetThemes();
        return root;
    }

    private void copyAssets(String path, File target) throws Exception {
        String[] children = mActivity.getAssets().list(path);
        // An asset path with no children is taken as a file and copied byte by byte.
        if (children == null || children.length == 0) {
            // The parent directory is created first, so a file can be copied into a directory that
            // does not exist yet.
            target.getParentFile().mkdirs();
            try (InputStream in = mActivity.getAssets().open(path);
                 OutputStream out = new FileOutputStream(target)) {
                byte[] buf = new byte[8192];
                // Copies in 8 KiB chunks until read returns -1 at the end of the asset.
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
            }
            return;
        }
        // A path with children is a directory: it is created and each child is copied in turn.
        target.mkdirs();
        for (String child : children) {
            copyAssets(path + "/" + child, new File(target, child));
        }
    }
}
