/*
 * Checks where the keyboard language list comes from. load hands LanguageManager a screen that
 * records what it receives, and polls until the manager calls it back. With the server running the
 * full list arrives. After the server stops, the list stored by that last load is shown, both in
 * the same run and after a simulated restart, and a language selection made offline survives the
 * restart. A separate test checks how LanguagesAdapter orders the rows, putting selected languages
 * first.
 */
package com.dramerio.redrawkeyboard;

import android.app.Activity;
import android.app.Application;

import com.dramerio.redrawkeyboard.app.main.languages.LanguagesAdapter;
import com.dramerio.redrawkeyboard.app.main.languages.LanguagesFragment;
import com.dramerio.redrawkeyboard.languages.Language;
import com.dramerio.redrawkeyboard.languages.LanguageManager;
import com.dramerio.storeserver.StoreServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The keyboard languages come from the store server; without it the stored list is shown. */
@RunWith(RobolectricTestRunner.class)
public class LanguagesTest {

    /** The languages screen, recording what the manager hands it. */
    public static class RecordingLanguagesFragment extends LanguagesFragment {
        /**
         * Volatile because the manager may call reloadLanguages from another thread while the test
         * polls.
         */
        volatile List<Language> loaded;
        /**
         * Kept separate from loaded because the callback may deliver null; called alone marks that
         * the manager has answered.
         */
        volatile boolean called;

        @Override
        public void reloadLanguages(List<Language> languages) {
            loaded = languages;
            called = true;
        }
    }

    private static List<String> load() throws Exception {
        RecordingLanguagesFragment screen = new RecordingLanguagesFragment();
        LanguageManager.getInstance().loadLanguages(screen);
        // Returns once the manager has answered, whether or not any languages came with the
        // answer.
        CoreTestSupport.waitFor(() -> screen.called);
        List<String> names = new ArrayList<>();
        // A null list is reported as an empty name list, so the equality checks compare it like
        // any other result.
        if (screen.loaded != null) {
            for (Language language : screen.loaded) {
                names.add(language.getName());
            }
        }
        return names;
    }

    @Test
    public void languagesComeFromTheServerAndTheStoredListServesOffline() throws Exception {
        List<String> all = java.util.Arrays.asList(
                "English (QWERTY)", "French", "German", "Italian", "Romanian", "Spanish");
        StoreServer server = CoreTestSupport.startStoreServer();
        try {
            // The list as the server delivers it, while the server is running.
            assertEquals(all, load());
        } finally {
            server.stop();
        }
        // the server is gone: the list stored by the last load is shown, in this run and the next
        assertEquals(all, load());
        // Looked up after the offline load, so it comes from the stored list; the method name is
        // used exactly as declared.
        Language french = LanguageManager.getInstance().geLanguageByLocale("fr_FR");
        LanguageManager.getInstance().setLanguageSelected(french, true);

        CoreTestSupport.restartApp();
        assertEquals(all, load());
        // Relies on Language equality, since the restarted manager holds new instances.
        assertTrue(LanguageManager.getInstance().getSelectedLanguages().contains(french));
    }

    @Test
    public void aLoadedListShowsTheSelectedLanguagesFirst() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The adapter starts empty; update fills it with the given languages.
        LanguagesAdapter adapter = new LanguagesAdapter(activity, new ArrayList<Language>());
        adapter.update(Arrays.asList(new Language("French", "fr", "fr_FR", false, false),
                new Language("German", "de", "de_DE", true, false)));
        // rows: active header, German, available header, French
        assertEquals(4, adapter.getItemCount());
        // Index 0 of getLanguages is German, the only selected language, so the header rows are
        // not counted in this list.
        assertEquals("German", adapter.getLanguages().get(0).getName());
        // Rows 0 and 2 are the two headers, so they share one view type.
        assertEquals(adapter.getItemViewType(0), adapter.getItemViewType(2));
    }
}
