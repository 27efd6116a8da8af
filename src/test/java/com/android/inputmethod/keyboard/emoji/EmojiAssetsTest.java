/*
 * Robolectric tests of the emoji loaders: EmoticonLoader's categories and recent list, and the
 * emoji tags that EmojiTagLoader reads. EmoticonLoader keeps one instance in a static field, so
 * setUp clears it before every test. A category test must wait for the categories to finish
 * loading before it reads them.
 */
package com.android.inputmethod.keyboard.emoji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.android.inputmethod.keyboard.emoji.tags.EmojiTagLoader;
import com.android.inputmethod.keyboard.emoji.tags.SpecificationLDML;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

/**
 * The emoji assets as the first commit's loaders read them: the emoticon categories (K7) and the
 * LDML tags the emoji suggestions use (K5).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EmojiAssetsTest {
    private Context mContext;

    @Before
    public void setUp() throws Exception {
        mContext = RuntimeEnvironment.getApplication();
        final Field instance = EmoticonLoader.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        // Reflection sets the private static sInstance to null, so each test's first getInstance
        // call builds a new loader.
        instance.set(null, null);
    }

    @Test
    public void emoticonCategoriesComeFromTheAsset() throws Exception {
        final EmoticonLoader loader = EmoticonLoader.getInstance(mContext);
        // The count is available before the category contents are, so waitForCategories runs
        // between the two reads.
        assertEquals(6, loader.getNumberCategories());
        waitForCategories(loader);
        assertEquals("😀", loader.getEmojiForCategory(0).get(0));
        assertTrue(loader.getEmojiForCategory(1).contains("🐱"));
        // A category past the end falls back to the last one (the text emoticons).
        assertEquals(loader.getEmojiForCategory(5), loader.getEmojiForCategory(9));
    }

    @Test
    public void recentsPutTheLastEmojiFirstWithoutDuplicates() {
        final EmoticonLoader loader = EmoticonLoader.getInstance(mContext);
        assertTrue(loader.getRecent().isEmpty());
        // Each add moves its emoji to the front, and re-adding the first emoji moves it back to
        // the lead rather than storing a second copy, giving newest-first order.
        loader.addRecent("🐱");
        loader.addRecent("😀");
        loader.addRecent("❤");
        loader.addRecent("🐱");
        assertEquals(Arrays.asList("🐱", "❤", "😀"), loader.getRecent());
    }

    @Test
    public void recentsKeepAtMostFifty() {
        final EmoticonLoader loader = EmoticonLoader.getInstance(mContext);
        for (int i = 0; i < 55; ++i) {
            loader.addRecent("e" + i);
        }
        final List<String> recent = loader.getRecent();
        // Adding e0 to e54 keeps only the newest fifty, e54 down to e5; e0 to e4 drop off the old
        // end.
        assertEquals(50, recent.size());
        assertEquals("e54", recent.get(0));
        assertEquals("e5", recent.get(49));
    }

    @Test
    public void tagsMapWordsToEmoji() {
        final SpecificationLDML ldml = new EmojiTagLoader(mContext).getLdml();
        assertNotNull(ldml);
        String cat = null;
        for (SpecificationLDML.Annotations.EmojiInfo info : ldml.mAnnotations.list) {
            // If several entries carry the tag, the last one seen wins.
            if (info.getTags().contains("cat")) cat = info.getEmoji();
        }
        assertEquals("🐱", cat);
    }

    /**
     * Polls up to 200 times at 10 ms, about two seconds, and runs main-looper tasks each round so
     * loading work posted there completes; the final assertion fails the test on timeout.
     */
    static void waitForCategories(EmoticonLoader loader) throws InterruptedException {
        for (int i = 0; i < 200 && loader.getEmojiForCategory(0) == null; ++i) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertNotNull(loader.getEmojiForCategory(0));
    }
}
