/*
 * Robolectric tests of the theme system: the bundled theme and downloaded copies of it are listed,
 * selected, refused when broken and removed, their colors are read back from the built drawables,
 * and custom slots are built, applied, bought with coins and kept across restarts. restart()
 * clears each singleton's static instance and initializes them again over the same files and
 * preferences, so only state written to disk survives it. installDownloadedTheme writes a theme
 * folder directly, and the tests then call resetThemes before they expect the manager to list it.
 */
package com.dramerio.redrawkeyboard.themes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.view.View;

import com.dramerio.redrawkeyboard.RedrawPreferences;
import com.dramerio.redrawkeyboard.app.customkeyboard.CustomThemeScheme;
import com.dramerio.redrawkeyboard.cashier.CashierManager;
import com.dramerio.redrawkeyboard.themes.custom.CustomThemeLoader;
import com.dramerio.redrawkeyboard.themes.custom.CustomThemeManager;
import com.dramerio.redrawkeyboard.themes.custom.CustomThemeSystem;
import com.dramerio.redrawkeyboard.themes.redraw.RedrawInstalledThemeDescription;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

/**
 * A plain Application replaces the manifest's, so no app start-up code runs and the singletons
 * exist only once restart() has made them; the shadow gives asset listing the device's one-level
 * shape.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowDeviceAssetList.class)
public class ThemesTest {
    /**
     * State arrays for setState and getColorForState; the empty NORMAL set matches a state-list
     * item with no required states, as for a key that is not pressed.
     */
    private static final int[] PRESSED = {android.R.attr.state_pressed};
    private static final int[] NORMAL = {};

    /**
     * The one application context for the whole test, so files and SharedPreferences written
     * before restart() are still there after it.
     */
    private Context mContext;

    @Before
    public void setUp() throws Exception {
        mContext = RuntimeEnvironment.getApplication();
        restart();
    }

    /** A new process over the same files and SharedPreferences, started in the app's order. */
    private void restart() throws Exception {
        // Each listed class must declare a static field named sInstance; otherwise
        // getDeclaredField throws NoSuchFieldException and the test errors before it starts.
        for (Class<?> c : new Class<?>[]{RedrawPreferences.class, CustomThemeSystem.class,
                CustomThemeManager.class, ThemeManager.class, CashierManager.class}) {
            java.lang.reflect.Field f = c.getDeclaredField("sInstance");
            f.setAccessible(true);
            // A null receiver works because the field is static; all five are cleared before any
            // initialize call, so none of them picks up an instance from before the restart.
            f.set(null, null);
        }
        RedrawPreferences.initialize(mContext);
        CustomThemeSystem.initialize(mContext);
        CustomThemeManager.initialize(mContext);
        ThemeManager.initialize(mContext);
        CashierManager.initialize(mContext);
    }

    /** Copies the bundled theme to files/themes/DIR as a download with the given id. */
    private void installDownloadedTheme(String dir, int id) throws Exception {
        // A relative path, resolved against the working directory, so the tests must run from the
        // module folder that holds src/main.
        final Path from = Paths.get("src/main/assets/themes/classic");
        final Path to = new File(mContext.getFilesDir(), "themes/" + dir).toPath();
        // Files.walk yields the start folder before its contents and each folder before its files,
        // so createDirectories has made every parent before Files.copy writes into it; the try
        // closes the stream's open directories.
        try (Stream<Path> paths = Files.walk(from)) {
            for (Path p : (Iterable<Path>) paths::iterator) {
                // Example: from/xhdpi/preview.png relativizes to xhdpi/preview.png and lands at
                // files/themes/dl/xhdpi/preview.png.
                final Path target = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(target);
                } else {
                    // Files.copy without options throws FileAlreadyExistsException when the target
                    // exists, so a folder name can be installed only once per test.
                    Files.copy(p, target);
                }
            }
        }
        // Replaces the copied description so the download carries its own name and id; the tests
        // tell themes apart by ids other than the bundled 1000.
        Files.write(to.resolve("description.json"),
                ("{\"name\":\"Downloaded\",\"id\":" + id + ",\"preview\":\"preview.png\"}").getBytes());
    }

    /**
     * Applies the state, then reads the top-left pixel of the drawable chosen for that state as an
     * ARGB int; a current drawable that is not a BitmapDrawable throws ClassCastException.
     */
    private static int colorOf(Drawable drawable, int[] state) {
        drawable.setState(state);
        return ((BitmapDrawable) drawable.getCurrent()).getBitmap().getPixel(0, 0);
    }

    private static int colorOf(Drawable drawable) {
        return ((BitmapDrawable) drawable).getBitmap().getPixel(0, 0);
    }

    @Test
    public void bundledThemeIsListedAndSelectedAndSelectionSurvivesRestart() throws Exception {
        // The bundled classic theme comes first, has id 1000, cannot be deleted, takes its preview
        // from the asset folder and is current on a fresh install.
        final InstalledThemeDescription bundled = ThemeManager.getInstance().getInstalledThemes().get(0);
        assertEquals(1000, bundled.id);
        assertEquals("Classic", bundled.name);
        assertFalse(bundled.canDelete());
        assertEquals("file:///android_asset/themes/classic/xhdpi/preview.png", bundled.getThumbnailUri().toString());
        assertEquals(bundled, ThemeManager.getInstance().getCurrentThemeDescription());

        installDownloadedTheme("dl", 2000);
        // The folder was written without the manager knowing, so it is asked to reload; the
        // download is then expected right after the bundled theme, at index 1.
        ThemeManager.getInstance().resetThemes();
        final InstalledThemeDescription downloaded = ThemeManager.getInstance().getInstalledThemes().get(1);
        assertTrue(downloaded.canDelete());
        assertTrue(ThemeManager.getInstance().selectTheme(downloaded));
        RedrawPreferences.getInstance().setAppThemeApplied(true);

        restart();
        assertEquals(downloaded, ThemeManager.getInstance().getCurrentThemeDescription());
        assertEquals(downloaded, RedrawPreferences.getInstance().getAppliedTheme());
        assertTrue(RedrawPreferences.getInstance().getAppThemeApplied());
        // With no custom slots made, the lists with and without custom themes must be equal.
        assertEquals(ThemeManager.getInstance().getInstalledThemes(),
                ThemeManager.getInstance().getInstalledThemesWithoutCustom());
    }

    @Test
    public void bundledThemeResourcesComeFromResourcesJson() {
        final KeyboardThemeResources theme = ThemeManager.getInstance().getCurrentTheme();
        // The same key background must give one color when normal and another when pressed.
        assertEquals(0xFF455A64, colorOf(theme.keyBackground.normal, NORMAL));
        assertEquals(0xFFB0BEC5, colorOf(theme.keyBackground.normal, PRESSED));
        assertEquals(0xFF263238, colorOf(theme.keyBackground.noPreview, NORMAL));
        assertEquals(0xFF37474F, colorOf(theme.keyBackground.space, NORMAL));
        // absent variants fall back to their siblings
        assertEquals(0xFF37474F, colorOf(theme.keyBackground.bigSpace, NORMAL));
        assertEquals(0xFF455A64, colorOf(theme.keyBackground.bigNormal, NORMAL));
        assertEquals(0xFF455A64, colorOf(theme.moreKeys.keyBackground, NORMAL));

        assertEquals(0xFFFFFFFF, theme.keyLabel.normal.getColorForState(NORMAL, 0));
        assertEquals(0xFF263238, theme.keyLabel.normal.getColorForState(PRESSED, 0));
        assertEquals(0xFFCFD8DC, theme.keyLabel.noPreview.getColorForState(NORMAL, 0));
        assertEquals(0xFFCFD8DC, theme.keyLabel.space.getColorForState(NORMAL, 0));
        assertEquals(0xFFFFFFFF, theme.moreKeys.keyLabelColor.getColorForState(NORMAL, 0));
        assertEquals(0xFF263238, theme.keyPreview.labelColor);
        assertEquals(0xFFFF6F00, theme.swipeTrailColor);
        assertEquals(0xFFFFFFFF, theme.topbar.topbarTextColor);

        assertEquals(0xFFFFFFFF, colorOf(theme.shiftSymbol.def));
        assertEquals(0xFFFF6F00, colorOf(theme.shiftSymbol.locked));
        assertEquals(0xFFB0BEC5, colorOf(theme.deleteSymbol, PRESSED));
        assertEquals(0xFFFFFFFF, colorOf(theme.deleteSymbol, NORMAL));
        assertEquals(0xFFFF6F00, colorOf(theme.actionSymbol.go));
        assertTrue(theme.keyboardBackground instanceof ThemeBackgroundDrawable);
        assertFalse(((ThemeBackgroundDrawable) theme.keyboardBackground).isGifDrawable());
        assertNotNull(theme.emojiViewTextDrawable);
        assertNotNull(theme.getVoiceHintDrawable(mContext));
        assertEquals(new KeyboardThemeResources.ColorPalette().accent, theme.colorPalette.accent);
    }

    @Test
    public void aDownloadedThemesTopBarTakesItsLabelAndFunctionsColors() throws Exception {
        installDownloadedTheme("dl", 2000);
        final Path resources = new File(mContext.getFilesDir(), "themes/dl/resources.json").toPath();
        final JSONObject json = new JSONObject(new String(Files.readAllBytes(resources)));
        // getJSONObject throws JSONException if resources.json has no topbar object; six-digit
        // colors are expected to come back opaque, #FF0000 as 0xFFFF0000.
        json.getJSONObject("topbar").put("label_color", "#FF0000").put("functions_color", "#00FF00");
        Files.write(resources, json.toString().getBytes());
        ThemeManager.getInstance().resetThemes();
        assertTrue(ThemeManager.getInstance().selectThemeById(2000));
        final KeyboardThemeResources theme = ThemeManager.getInstance().getCurrentTheme();
        assertEquals(0xFFFF0000, theme.topbar.topbarTextColor);
        assertEquals(0xFF00FF00, theme.topbar.topbarFunctionsColor);
    }

    @Test
    public void brokenOrDeletedDownloadFallsBackToBundledTheme() throws Exception {
        installDownloadedTheme("broken", 3000);
        // Deleting resources.json leaves the description in place, and the test still expects the
        // broken theme in the list of three.
        new File(mContext.getFilesDir(), "themes/broken/resources.json").delete();
        installDownloadedTheme("dl", 2000);
        ThemeManager.getInstance().resetThemes();
        final List<InstalledThemeDescription> themes = ThemeManager.getInstance().getInstalledThemes();
        assertEquals(3, themes.size());
        final InstalledThemeDescription bundled = themes.get(0);
        InstalledThemeDescription broken = null;
        InstalledThemeDescription downloaded = null;
        for (InstalledThemeDescription theme : themes) {
            // Found by id rather than by index, so the order of the two downloads in the list does
            // not matter.
            if (theme.id == 3000) broken = theme;
            if (theme.id == 2000) downloaded = theme;
        }

        // a broken download is refused and the applied theme stays
        assertFalse(ThemeManager.getInstance().selectTheme(broken));
        assertEquals(bundled, ThemeManager.getInstance().getCurrentThemeDescription());

        assertTrue(ThemeManager.getInstance().selectTheme(downloaded));
        // The listener is added after selectTheme, so only notifications from removeTheme are
        // counted, and exactly one is expected.
        final List<List<InstalledThemeDescription>> updates = new ArrayList<>();
        ThemeManager.getInstance().addListener(updates::add);
        ThemeManager.getInstance().removeTheme(downloaded);

        // Removal deletes the folder on disk; since the removed theme was current, the bundled one
        // takes its place, and the restart shows that this was saved too.
        assertFalse(new File(((RedrawInstalledThemeDescription) downloaded).path).exists());
        assertEquals(1, updates.size());
        assertFalse(updates.get(0).contains(downloaded));
        assertEquals(bundled, ThemeManager.getInstance().getCurrentThemeDescription());
        restart();
        assertEquals(bundled, ThemeManager.getInstance().getCurrentThemeDescription());
    }

    @Test
    public void customSchemeProducesResourcesWithMatchingSymbolSet() {
        final CustomThemeScheme scheme = CustomThemeManager.getInstance().getPreviewCustomTheme();
        KeyboardThemeResources res = CustomThemeLoader.getThemeResourses(mContext, scheme);
        // default: light keys, black labels, black symbols
        assertEquals(0xFF212121, res.keyLabel.normal.getColorForState(NORMAL, 0));
        assertEquals(0xFF212121, colorOf(res.shiftSymbol.def));
        assertEquals(scheme.background.darkColor, res.swipeTrailColor);

        // The setters change the scheme object fetched above: it is passed again unchanged and the
        // result differs.
        CustomThemeManager.getInstance().setPreviewCustomKeyColorIndex(1);
        CustomThemeManager.getInstance().setPreviewCustomTransparency(50);
        res = CustomThemeLoader.getThemeResourses(mContext, scheme);
        assertEquals(0xFFFAFAFA, colorOf(res.shiftSymbol.def));
        assertEquals(0xFFFAFAFA, res.keyLabel.noPreview.getColorForState(NORMAL, 0));
        res.keyBackground.normal.setState(NORMAL);
        final Drawable key = ((InsetDrawable) res.keyBackground.normal.getCurrent()).getDrawable();
        // Transparency 50 gives alpha 0x7F (127, about half of 255) over key color 0x424242; the
        // key is a GradientDrawable inside the InsetDrawable that is the state list's current
        // item.
        assertEquals(0x7F424242, ((GradientDrawable) key).getColor().getDefaultColor());
    }

    /**
     * Makes a custom theme in the slot with the given label color index; confirmNewTheme saves it
     * and, as the tests check, applies it.
     */
    private void makeCustomTheme(int slot, int labelColorIndex) {
        CustomThemeManager.getInstance().setEditingSlot(slot, () -> { });
        CustomThemeManager.getInstance().setPreviewCustomKeyLabelColorIndex(labelColorIndex);
        CustomThemeManager.getInstance().confirmNewTheme(new View(mContext));
    }

    private static int labelColor() {
        return ThemeManager.getInstance().getCurrentTheme().keyLabel.normal.getDefaultColor();
    }

    @Test
    public void customThemesAreAppliedKeptAfterRestartAndDroppedWhenRemoved() throws Exception {
        // Slots 0 and 1 are prepared empty, so makeCustomTheme has slots to fill.
        CustomThemeSystem.getInstance().generateEmptySlots(0, 2);
        makeCustomTheme(0, 2);
        // Every custom slot is reported under the shared CUSTOM_THEME_ID, so which slot is in use
        // is read from isThemeApplied.
        assertEquals(CustomThemeManager.CUSTOM_THEME_ID, ThemeManager.getInstance().getCurrentThemeDescription().id);
        assertTrue(CustomThemeManager.getInstance().isThemeApplied(0));
        // Label color index 2 is expected to give 0xFFFF6F00, and index 3 gives 0xFF1E88E5.
        assertEquals(0xFFFF6F00, labelColor());
        assertEquals(1, ThemeManager.getInstance().getInstalledThemes().size()
                - ThemeManager.getInstance().getInstalledThemesWithoutCustom().size());
        makeCustomTheme(1, 3);
        assertTrue(CustomThemeManager.getInstance().isThemeApplied(1));
        assertEquals(0xFF1E88E5, labelColor());

        restart();
        assertTrue(CustomThemeManager.getInstance().isThemeApplied(1));
        assertEquals(0xFF1E88E5, labelColor());

        // a slot picked from a list is applied with all of its own parts
        final List<InstalledThemeDescription> slots = CustomThemeSystem.getInstance().getCustomThemes();
        // Selecting slot 0's description from the list switches the applied slot back, label color
        // included.
        assertTrue(ThemeManager.getInstance().selectTheme(slots.get(0)));
        assertTrue(CustomThemeManager.getInstance().isThemeApplied(0));
        assertEquals(0xFFFF6F00, labelColor());

        ThemeManager.getInstance().removeTheme(slots.get(0));
        // Removing the applied slot marks it deleted and falls back to the bundled theme, id 1000.
        assertTrue(CustomThemeManager.getInstance().isThemeDeleted(0));
        assertEquals(1000, ThemeManager.getInstance().getCurrentThemeDescription().id);
    }

    @Test
    public void anEditCancelledLeavesTheSelectedSlotsLook() {
        CustomThemeSystem.getInstance().generateEmptySlots(0, 2);
        makeCustomTheme(0, 2);
        CustomThemeManager.getInstance().setEditingSlot(1, () -> { });
        CustomThemeManager.getInstance().setPreviewCustomKeyLabelColorIndex(3);
        // Cancels the edit of slot 1; selecting the custom theme afterwards must bring back slot
        // 0's look, not the unsaved label color index 3.
        CustomThemeManager.getInstance().resetToCurrentTheme();
        assertTrue(ThemeManager.getInstance().selectThemeById(CustomThemeManager.CUSTOM_THEME_ID));
        assertTrue(CustomThemeManager.getInstance().isThemeApplied(0));
        assertEquals(0xFFFF6F00, labelColor());
    }

    @Test
    public void slotsAreBoughtWithCoinsAndANewSlotIsListedAndEdited() {
        final int[] bought = {0};
        final int[] noCash = {0};
        final Runnable buy = () -> bought[0]++;
        final Runnable cash = () -> noCash[0]++;
        // The first purchase succeeds with the coins a fresh install holds; the second is refused
        // and leaves one slot.
        CustomThemeManager.getInstance().tryToBuyNewSlot(buy, cash);
        assertEquals(1, bought[0]);
        assertNotNull(CustomThemeSystem.getInstance().getCustomThemes().get(0));

        CustomThemeManager.getInstance().tryToBuyNewSlot(buy, cash);
        assertEquals(1, noCash[0]);
        assertEquals(1, CustomThemeSystem.getInstance().getCustomSlots().size());

        // Gives exactly the price the test passes for this slot; the purchase succeeding and
        // leaving 0 coins shows that this price is what is taken.
        RedrawPreferences.getInstance().updateCurrentCoins(CashierManager.getSlotCostForSlot(2));
        CustomThemeManager.getInstance().tryToBuyNewSlot(buy, cash);
        assertEquals(2, bought[0]);
        assertEquals(0, RedrawPreferences.getInstance().getTotalCoins());
        assertNotNull(CustomThemeSystem.getInstance().getCustomThemes().get(1));

        // No setEditingSlot call first: the slot just bought is the one confirmed and applied.
        CustomThemeManager.getInstance().confirmNewTheme(new View(mContext));
        assertTrue(CustomThemeManager.getInstance().isThemeApplied(1));
        assertFalse(CustomThemeManager.getInstance().isThemeDeleted(1));
    }
}
