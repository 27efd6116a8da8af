/*
 * Exercises the menu's themes and settings pages, the games page, the consent panel over the
 * keyboard, and the strip's roulette and more-options buttons, all through a KeyboardHarness.
 * Results are checked through preferences, the current theme, view visibility, and the activities
 * the application was asked to start. The first test runs a local store server so online themes
 * can load, and stops it in finally whatever fails. Started activities are read one at a time from
 * the application's shadow, so each click that opens a screen is followed by exactly one
 * getNextStartedActivity.
 */
package com.dramerio.redrawkeyboard.inputmethod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.dramerio.redrawkeyboard.CoreTestSupport;
import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.RedrawPreferences;
import com.dramerio.redrawkeyboard.app.main.MainActivity;
import com.dramerio.redrawkeyboard.boost.BatteryBoostActivity;
import com.dramerio.redrawkeyboard.boost.CpuCoolActivity;
import com.dramerio.redrawkeyboard.boost.RamBoostActivity;
import com.dramerio.redrawkeyboard.inputmethod.views.menu.MenuGamesPageView;
import com.dramerio.redrawkeyboard.inputmethod.views.menu.MenuThemesPageView;
import com.dramerio.redrawkeyboard.inputmethod.views.menu.ThemesAdapter;
import com.dramerio.redrawkeyboard.themes.InstalledThemeDescription;
import com.dramerio.redrawkeyboard.themes.OnlineThemeDescription;
import com.dramerio.redrawkeyboard.themes.ThemeManager;
import com.dramerio.redrawkeyboard.themes.custom.CustomThemeManager;
import com.dramerio.redrawkeyboard.themes.custom.CustomThemeSystem;
import com.dramerio.storeserver.StoreServer;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.List;

/**
 * The menu button's pages (K10), the consent panel over the keyboard (K17) and the strip's
 * more-options and roulette buttons (K18), each from the keyboard in an editor.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyboardMenuTest {
    /** K10: installed, custom and store themes are listed and a tap dresses the keyboard; the cards switch their settings. */
    @Test
    public void aTappedThemeDressesTheKeyboardAndTheCardsDoWhatTheySay() throws Exception {
        final StoreServer server = CoreTestSupport.startStoreServer();
        try {
            // Registers the image loader's provider so theme thumbnails can be loaded in the test.
            Robolectric.setupContentProvider(PicassoProvider.class);
            // a theme made in the app's creator, in the first slot
            CustomThemeSystem.getInstance().generateEmptySlots(0, 1);
            CustomThemeManager.getInstance().setEditingSlot(0, () -> { });
            CustomThemeManager.getInstance().confirmNewTheme(new View(RuntimeEnvironment.getApplication()));
            final KeyboardHarness keyboard = new KeyboardHarness();
            // Opens the menu from the strip's menu button before any of its pages are read.
            KeyboardHarness.click(keyboard.inputView.getSuggestionStripView().findViewById(R.id.menu_button_container));
            final MenuThemesPageView themes = keyboard.inputView.getMenuView().getThemesPage();
            final List<InstalledThemeDescription> list = themes.getAdapter().getThemes();
            // Store themes arrive later and are expected at the end of the list, so the wait ends
            // once the last entry is an online theme.
            CoreTestSupport.waitFor(() -> list.get(list.size() - 1) instanceof OnlineThemeDescription);
            assertEquals(ThemeManager.getInstance().getInstalledThemesWithoutCustom().get(0), list.get(0));
            assertEquals(CustomThemeSystem.getInstance().getCustomThemes().get(0), list.get(1));
            // The grid creates view holders for adapter positions only when it is laid out, so
            // this layout comes before findViewHolderForAdapterPosition.
            keyboard.layout();
            final CardView card = keyboard.inputView.getMenuView().getSettingsPage().findViewById(R.id.more_button);
            // When i is 0 the first installed theme is tapped, and when i is 1 the custom one. The
            // current description equals list.get(0) only when i is 0, and each time the settings
            // card takes the current palette's card colour.
            for (int i = 0; i < 2; i++) {
                KeyboardHarness.click(themes.findViewHolderForAdapterPosition(ThemesAdapter.THEMES_START + i).itemView);
                assertEquals(i == 0, ThemeManager.getInstance().getCurrentThemeDescription() == list.get(0));
                assertEquals(ThemeManager.getInstance().getCurrentTheme().colorPalette.card,
                        card.getCardBackgroundColor().getDefaultColor());
                // Laid out again so the holders are rebound and the selected marker reflects the
                // new choice.
                keyboard.layout();
                assertTrue(themes.findViewHolderForAdapterPosition(ThemesAdapter.THEMES_START + i).itemView.findViewById(R.id.selected_marker).isShown());
            }
            // a theme thumbnail bound before the grid knows the holder's position shows the bound theme
            final RecyclerView.ViewHolder unplaced = themes.getAdapter().createViewHolder(themes, ThemesAdapter.ITEM_TYPE_THEME);
            themes.getAdapter().bindViewHolder(unplaced, ThemesAdapter.THEMES_START);
            KeyboardHarness.click(unplaced.itemView);
            assertTrue(ThemeManager.getInstance().getCurrentThemeDescription() == list.get(0));

            final View settings = keyboard.inputView.getMenuView().getSettingsPage();
            final RedrawPreferences preferences = RedrawPreferences.getInstance();
            // Saved before the clicks, so the test checks that the toggles flip these values
            // rather than set fixed ones.
            final boolean autoCorrect = preferences.isAutoCorrectEnabled();
            final boolean predictions = preferences.isWordPredictionsEnabled();
            // One click each: auto-correct and predictions flip, the numbers row and arrows become
            // shown, and one-handed shows the right-hand expanded layout.
            for (int id : new int[]{R.id.auto_correct_button, R.id.predictions_button, R.id.numbers_row_button, R.id.arrows_button, R.id.one_handed}) {
                KeyboardHarness.click(settings.findViewById(id));
            }
            assertNotEquals(autoCorrect, preferences.isAutoCorrectEnabled());
            assertNotEquals(predictions, preferences.isWordPredictionsEnabled());
            final RedrawKeyboardSwitcher switcher = keyboard.service.getKeyboardSwitcher();
            assertTrue(switcher.isShowingNumbersRow() && switcher.isShowingArrows());
            assertTrue(keyboard.inputView.findViewById(R.id.expanded_right_layout).isShown());
            final Application app = RuntimeEnvironment.getApplication();
            // the store and creator thumbnails open the app
            for (View opener : new View[]{themes.getChildAt(0).findViewById(R.id.button), themes.getChildAt(1).findViewById(R.id.button)}) {
                KeyboardHarness.click(opener);
                assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
            }
            // these cards open the app on their screen
            final int[] cards = {R.id.languages_button, R.id.more_button, R.id.watch_a_vide_button};
            // Matches cards index by index: each card's started intent must carry this boolean
            // extra set to true.
            final String[] screens = {"show_languages", "show_settings", "show_chest"};
            for (int i = 0; i < cards.length; i++) {
                KeyboardHarness.click(settings.findViewById(cards[i]));
                assertTrue(shadowOf(app).getNextStartedActivity().getBooleanExtra(screens[i], false));
            }
        } finally {
            // Stopped in finally, so a failed assertion does not leave the server running.
            server.stop();
        }
    }

    /** The games page, signed out with the network working, offers sign-in without a connection error. */
    @Test
    public void theSignedOutGamesPageShowsNoConnectionError() {
        final KeyboardHarness keyboard = new KeyboardHarness();
        final MenuGamesPageView games = keyboard.inputView.getMenuView().getGamesPage();
        // Signed out with the network working: only the request-access container is visible.
        games.setIsSignedIn(false);
        assertEquals(View.GONE, games.findViewById(R.id.no_internet_container).getVisibility());
        assertEquals(View.VISIBLE, games.findViewById(R.id.request_access_container).getVisibility());
    }

    /** K17: agree on the consent panel over the keyboard starts the libraries (the advertising id). */
    @Test
    public void agreeOnTheConsentPanelStartsTheLibraries() {
        final KeyboardHarness keyboard = new KeyboardHarness();
        // A fresh keyboard shows the consent panel, so the agree button must be shown before it is
        // clicked.
        final View agree = keyboard.inputView.findViewById(R.id.btn_agree_gdpr);
        assertTrue(agree.isShown());
        KeyboardHarness.click(agree);
        assertTrue(RedrawPreferences.getInstance().getDataLibsInit());
        // Agreeing stores an advertising id in its own preferences file, which is how the test
        // sees that the libraries started.
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("tme_advertising_id", 0).contains("id"));
        assertTrue(!agree.isShown());
    }

    /** K18: roulette opens the app; more-options shows boost, battery boost and CPU cool, each opening its screen. */
    @Test
    public void rouletteOpensTheAppAndMoreOptionsTheBoostScreens() {
        final KeyboardHarness keyboard = new KeyboardHarness();
        final View strip = keyboard.inputView.getSuggestionStripView();
        final int[] buttons = {R.id.roulette_button, R.id.boost_button, R.id.battery_boost_button, R.id.cpu_cool_button};
        final Class<?>[] screens = {MainActivity.class, RamBoostActivity.class, BatteryBoostActivity.class, CpuCoolActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            // From the second button on, the buttons sit in the more-options panel. The panel is
            // opened once and given a second of looper time before its buttons are checked.
            if (i == 1) {
                KeyboardHarness.click(strip.findViewById(R.id.btn_more_options));
                ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
            }
            final View button = strip.findViewById(buttons[i]);
            assertTrue(button.isShown());
            KeyboardHarness.click(button);
            final Intent started = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            // Each started intent is also used to build and set up its activity, so every screen
            // must start from that exact intent without failing.
            Robolectric.buildActivity(screens[i].asSubclass(Activity.class), started).setup();
        }
    }
}
