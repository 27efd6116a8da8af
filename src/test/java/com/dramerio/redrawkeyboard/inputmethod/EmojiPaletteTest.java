/*
 * Drives a KeyboardHarness keyboard service through its emoji palette under Robolectric and checks
 * the typed text, the visible views or the started intents. Each test starts from a freshly reset
 * EmoticonLoader singleton, waits until its first category is read, sends the emoji key code and
 * lays the views out. The tests then click category tabs, grid cells, the sticker tab or the GIF
 * button. The private helpers share the pager and category-strip fields: showPage clicks a tab and
 * lays out, findOnPageAt picks a live page by its left edge, and find walks that page for the
 * emoji cell. The GIF tests type through the service and poll until the progress wheel is gone.
 */
package com.dramerio.redrawkeyboard.inputmethod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.inputmethod.keyboard.emoji.EmojiAdapter;
import com.android.inputmethod.keyboard.emoji.EmojiPalettesView;
import com.android.inputmethod.keyboard.emoji.EmoticonLoader;
import com.android.inputmethod.keyboard.emoji.LayoutSticker;
import com.android.inputmethod.keyboard.emoji.ShareStickerActivity;
import com.android.inputmethod.latin.common.Constants;
import com.dramerio.redrawkeyboard.CoreTestSupport;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreItemInfo;
import com.dramerio.redrawkeyboard.stickers.StickerManager;
import com.dramerio.redrawkeyboard.stickers.StickersTest;
import com.dramerio.storeserver.StoreServer;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * K7: the emoji key opens the palette with the categories of the emoticon asset; a tap types
 * the emoji and puts it in the recents; ABC goes back to the letters. K9: its GIF button searches
 * GIFs from the strip.
 */
@RunWith(RobolectricTestRunner.class)
public class EmojiPaletteTest {
    /**
     * Set in setUp after the emoji key and a layout pass, so the palette, its pager and its
     * category strip already exist in every test.
     */
    private KeyboardHarness mKeyboard;
    private EmojiPalettesView mPalette;
    private ViewPager mPager;
    /**
     * Holds one tab per pager page with recents first, so a child index equals a page index;
     * showPage asserts this on every call.
     */
    private ViewGroup mCategories;

    @Before
    public void setUp() throws Exception {
        // Clears the private singleton by reflection, so the getInstance call below builds a new
        // loader for this test and its categories are read again.
        final Field instance = EmoticonLoader.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        mKeyboard = new KeyboardHarness();
        // Waits for the categories before the emoji key is sent, so the palette is built from a
        // loader that already has them.
        waitForCategories(EmoticonLoader.getInstance(RuntimeEnvironment.getApplication()));
        // Feeds the emoji key code straight to the service with no touch coordinates, as a key
        // press would.
        mKeyboard.service.onCodeInput(Constants.CODE_EMOJI, Constants.NOT_A_COORDINATE,
                Constants.NOT_A_COORDINATE, false);
        // Lays the views out so the pager has measured pages attached as children for the lookups
        // below.
        mKeyboard.layout();
        mPalette = mKeyboard.inputView.getEmojiView();
        mPager = mPalette.findViewById(R.id.emoji_pager);
        mCategories = mPalette.findViewById(R.id.emoji_categories);
    }

    @Test
    public void emojiKeyOpensThePaletteAndATapTypesTheEmoji() {
        assertEquals(View.VISIBLE, mPalette.getVisibility());
        // recents and the six categories of the asset
        assertEquals(7, mCategories.getChildCount());

        // showPage also asserts that the pager followed the tab, so the cat is searched on page 2
        // itself.
        showPage(2);
        KeyboardHarness.click(findOnPage("🐱"));
        assertEquals("🐱", mKeyboard.text());

        // page 0 (recents) stays alive next to page 1, so it has to refresh itself
        showPage(1);
        // findOnPageAt reads the recents page while page 1 is current; it holds only the cat at
        // this point, so the smiley must be missing.
        assertNull(findOnPageAt(0, "😀"));
        KeyboardHarness.click(findOnPage("😀"));
        showPage(0);
        assertNotNull(findOnPage("😀"));
        assertEquals("🐱😀", mKeyboard.text());

        // ABC hides the palette and makes the letter keyboard view visible again.
        KeyboardHarness.click(mPalette.findViewById(R.id.emoji_keyboard_alphabet));
        assertEquals(View.GONE, mPalette.getVisibility());
        assertEquals(View.VISIBLE, mKeyboard.inputView.getKeyboardView().getVisibility());
    }

    /** K8: an installed pack is a page of the palette; a tapped sticker goes to the app picked. */
    @Test
    public void aTappedStickerOfAnInstalledPackIsShared() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        // Installs a pack named cats with id 7; loading is asynchronous, so waitFor keeps asking
        // StickerManager to reload until it counts exactly one pack.
        StickersTest.installPack(app, "cats", 7, "Cats");
        CoreTestSupport.waitFor(() -> {
            StickerManager.getInstance().getInstalledStickersAsync();
            return StickerManager.getInstance().getNumberOfStickerPacks() == 1;
        });
        KeyboardHarness.click(mPalette.findViewById(R.id.emoji_tab_stickers));
        mKeyboard.layout();
        // The sticker page is picked by type among the pager's live children; when several match,
        // the last one wins.
        LayoutSticker page = null;
        for (int i = 0; i < mPager.getChildCount(); ++i) {
            if (mPager.getChildAt(i) instanceof LayoutSticker) page = (LayoutSticker) mPager.getChildAt(i);
        }
        assertEquals(7, page.getDescription().id);
        // The click on the first sticker cell is expected to start ShareStickerActivity, whose
        // intent is taken below as the next started activity.
        KeyboardHarness.click(page.getChildAt(0));

        // the editor's app takes no images: the user picks an app that does
        final ResolveInfo chat = new ResolveInfo();
        chat.activityInfo = new ActivityInfo();
        chat.activityInfo.packageName = "com.example.chat";
        chat.activityInfo.name = "com.example.chat.Share";
        chat.activityInfo.exported = true;
        // Registers one exported activity that answers ACTION_SEND for any image type, so the
        // share dialog has an app to list.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("image/*"), chat);
        Robolectric.buildActivity(ShareStickerActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        final RecyclerView apps = ((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView();
        // The dialog's list is measured and laid out by hand at 1080 by 1000, so it creates the
        // child rows that the click needs.
        apps.measure(0, 0);
        apps.layout(0, 0, 1080, 1000);
        KeyboardHarness.click(apps.getChildAt(0));
        // The started intent wraps the real send intent under EXTRA_INTENT; its package and stream
        // show which app received which file.
        final Intent sent = shadowOf(app).getNextStartedActivity()
                .getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.example.chat", sent.getPackage());
        // The stream URI ends in the pack name, the xxxhdpi density folder and the sticker file of
        // the pack installed above.
        assertEquals("content://com.redraw.keyboard.theme.keyboard2018newversion.externalfiles"
                + "/stickers/cats/xxxhdpi/cat.png", sent.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }

    /** A store pack installed while its preview page is shown gets its sticker page there. */
    @Test
    public void anInstalledStorePackReplacesItsPreviewPage() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        // Registers PicassoProvider so Picasso has a context when the preview pages load their
        // images.
        Robolectric.setupContentProvider(PicassoProvider.class);
        final List<StoreItemInfo> store = new ArrayList<>();
        // Builds two store entries, ids 7 and 8, each with only an id and a preview image; id 7
        // matches the pack installed later.
        for (int id = 7; id <= 8; ++id) {
            final StoreItemInfo pack = new StoreItemInfo();
            pack.id = id;
            pack.imagePreviewStickers = Uri.parse("http://127.0.0.1:8765/files/previews/" + id + ".png");
            store.add(pack);
        }
        // Replaces the adapter's private store list by reflection and notifies the adapter, so the
        // pager gets a preview page for each entry without contacting a store.
        final Field packs = EmojiAdapter.class.getDeclaredField("mStoreStickerPacks");
        packs.setAccessible(true);
        packs.set(mPager.getAdapter(), store);
        mPager.getAdapter().notifyDataSetChanged();
        KeyboardHarness.click(mPalette.findViewById(R.id.emoji_tab_stickers));
        mKeyboard.layout();
        // The first entry's preview page is tagged with its StoreItemInfo object.
        assertNotNull(pageTagged(store.get(0)));

        StickersTest.installPack(app, "cats", 7, "Cats");
        CoreTestSupport.waitFor(() -> {
            StickerManager.getInstance().getInstalledStickersAsync();
            return StickerManager.getInstance().getNumberOfStickerPacks() == 1;
        });
        mKeyboard.layout();
        // After layout, entry 7's preview page is gone and a page tagged with the installed pack
        // from StickerManager replaces it, while entry 8's preview stays.
        assertNull(pageTagged(store.get(0)));
        assertNotNull(pageTagged(StickerManager.getInstance().findStickerById(7)));
        assertNotNull(pageTagged(store.get(1)));
    }

    /** Pages built while the emoji categories are still being read fill in once they are. */
    @Test
    public void aCategoryShownBeforeTheAssetIsReadFillsInAfter() throws Exception {
        // Resets the loader again after setUp has filled it, so page 5 is built while the new
        // loader is still unread.
        final Field instance = EmoticonLoader.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        showPage(5);
        final EmoticonLoader loader = EmoticonLoader.getInstance(RuntimeEnvironment.getApplication());
        waitForCategories(loader);
        mKeyboard.layout();
        // Page 5 holds category 4 because page 0 is recents; that category's first emoji must now
        // be in the current page's grid.
        assertNotNull(findOnPage(loader.getEmojiForCategory(4).get(0)));
    }

    /** K9: "cats" and then "dogs" give GIFs from the server; a tap types the link; Back types again. */
    @Test
    public void theGifButtonSearchesGifsAndATapTypesTheLink() throws Exception {
        final String link = "http://127.0.0.1:8765/files/gifs/dogs-running.gif";
        final StoreServer server = CoreTestSupport.startStoreServer();
        try {
            // While GIF search is open, letters typed through the service go to the search query
            // and not to the editor, as the final text check shows.
            KeyboardHarness.click(mPalette.getGiphyButton());
            final RecyclerView results = mKeyboard.inputView.findViewById(R.id.gifs_container);
            search("cats");
            // The query cats yields two results.
            assertEquals(2, results.getAdapter().getItemCount());
            // Four deletes clear the four letters of cats before the next query.
            for (int i = 0; i < 4; i++) type(Constants.CODE_DELETE);
            search("dogs");
            assertEquals(1, results.getAdapter().getItemCount());
            KeyboardHarness.click(results.getChildAt(0));
            assertEquals(link, mKeyboard.text());
        } finally {
            // Stopped in finally, so the server stops even when an assertion fails.
            server.stop();
        }
        // Back leaves GIF search; the next letters go to the editor and are appended after the
        // link.
        KeyboardHarness.click(mKeyboard.inputView.findViewById(R.id.gif_back_button));
        type('o');
        type('k');
        assertEquals(link + "ok", mKeyboard.text());
    }

    @Test
    public void withoutNetworkTheGifButtonSaysSo() {
        // A null active network means no connection, so the GIF button shows the no-internet
        // toast.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class))
                .setActiveNetworkInfo(null);
        KeyboardHarness.click(mPalette.getGiphyButton());
        assertEquals(mKeyboard.service.getString(R.string.giphy_no_internet_error),
                ShadowToast.getTextOfLatestToast());
    }

    /**
     * Types each character as a key code and presses search, then polls until the progress wheel
     * is hidden, i.e. the request finished, and lays out so result rows exist.
     */
    private void search(String query) throws Exception {
        query.chars().forEach(this::type);
        KeyboardHarness.click(mKeyboard.inputView.findViewById(R.id.gif_search_button));
        CoreTestSupport.waitFor(() -> mKeyboard.inputView.findViewById(R.id.gif_progress_wheel)
                .getVisibility() == View.GONE);
        mKeyboard.layout();
    }

    /**
     * Sends one key code through the service, then idles the harness before the next step.
     */
    private void type(int code) {
        mKeyboard.service.onCodeInput(code, Constants.NOT_A_COORDINATE, Constants.NOT_A_COORDINATE,
                false);
        KeyboardHarness.idle();
    }

    private void showPage(int index) {
        KeyboardHarness.click(mCategories.getChildAt(index));
        mKeyboard.layout();
        assertEquals(index, mPager.getCurrentItem());
    }

    /** The page of the pager that is tagged with that pack, or null. */
    private View pageTagged(Object pack) {
        // Compares each live page's tag by equals; a page the pager has not kept as a child is
        // never found.
        for (int i = 0; i < mPager.getChildCount(); ++i) {
            if (pack.equals(mPager.getChildAt(i).getTag())) {
                return mPager.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Same as findOnPageAt on the current page, but fails with the emoji as the message when the
     * cell is missing.
     */
    private View findOnPage(String emoji) {
        final View cell = findOnPageAt(mPager.getCurrentItem(), emoji);
        assertNotNull(emoji, cell);
        return cell;
    }

    /** The grid cell showing the emoji on the page at that position, or null. */
    private View findOnPageAt(int position, String emoji) {
        for (int i = 0; i < mPager.getChildCount(); ++i) {
            final View page = mPager.getChildAt(i);
            // Page n sits at a left edge of n times the pager width, e.g. page 2 at 2160 in a
            // 1080-wide pager; a position with no live page gives null.
            if (page.getLeft() == position * mPager.getWidth()) {
                return find(page, emoji);
            }
        }
        return null;
    }

    private static View find(View view, String emoji) {
        // Matches on the emoticon_string text and returns its parent, the whole grid cell, which
        // is what the tests click.
        if (view.getId() == R.id.emoticon_string) {
            return emoji.equals(((TextView) view).getText().toString()) ? (View) view.getParent() : null;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); ++i) {
                final View found = find(((ViewGroup) view).getChildAt(i), emoji);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Polls up to 300 times at 10 ms, about three seconds, idling the harness between tries, then
     * asserts that category 0 has been read.
     */
    static void waitForCategories(EmoticonLoader loader) throws InterruptedException {
        for (int i = 0; i < 300 && loader.getEmojiForCategory(0) == null; ++i) {
            Thread.sleep(10);
            KeyboardHarness.idle();
        }
        assertNotNull(loader.getEmojiForCategory(0));
    }
}
