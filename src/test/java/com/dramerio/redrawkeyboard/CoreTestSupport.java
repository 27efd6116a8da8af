/*
 * Shared helpers for the Robolectric tests. restartApp nulls each manager's singleton field by
 * reflection and then runs the application's onCreate again, so every getInstance call after that
 * builds a new instance from what was stored. startStoreServer serves the stubs/store directory on
 * the default port. waitFor alternates between checking a condition and draining the main looper,
 * because results of background work are delivered there. The singletons must be cleared before
 * onCreate; otherwise onCreate would find the old instances and nothing would be reloaded.
 */
package com.dramerio.redrawkeyboard;

import android.os.Looper;

import com.dramerio.storeserver.StoreServer;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test support: the managers are process-wide singletons that Robolectric keeps between tests,
 * so a test (or a simulated restart) clears them before the application starts them again.
 */
public final class CoreTestSupport {

    /** The singletons RedrawApplication starts, and the Google helper. */
    public static final String[] MANAGERS = {
            "com.dramerio.redrawkeyboard.RedrawPreferences",
            "com.dramerio.redrawkeyboard.themes.custom.CustomThemeSystem",
            "com.dramerio.redrawkeyboard.themes.custom.CustomThemeManager",
            "com.dramerio.redrawkeyboard.analytics.Analytics",
            "com.dramerio.redrawkeyboard.favorites.FavoritesManager",
            "com.dramerio.redrawkeyboard.languages.LanguageManager",
            "com.dramerio.redrawkeyboard.stickers.StickerManager",
            "com.dramerio.redrawkeyboard.themes.ThemeManager",
            "com.dramerio.redrawkeyboard.cashier.CashierManager",
            "com.dramerio.redrawkeyboard.app.main.OnlineStoreLoader",
            "com.dramerio.redrawkeyboard.fonts.FontManager",
            "com.dramerio.redrawkeyboard.sounds.SoundManager",
            "com.dramerio.redrawkeyboard.app.googleapi.GoogleApiHelper"};

    private CoreTestSupport() {
    }

    /** A restart: the managers are dropped and the application starts them again from storage. */
    public static void restartApp() {
        // Clearing comes first so that onCreate creates the managers again instead of reusing the
        // instances kept from before.
        clearSingletons(MANAGERS);
        RuntimeEnvironment.getApplication().onCreate();
    }

    /** Clears the static singleton field of each named class (a field of the class's own type). */
    public static void clearSingletons(String... classNames) {
        for (String name : classNames) {
            try {
                // A missing class is skipped by the catch below, so a list entry that cannot be
                // loaded simply has no effect.
                Class<?> c = Class.forName(name);
                for (Field f : c.getDeclaredFields()) {
                    // Only static fields whose declared type is exactly the class itself are
                    // cleared. Constants and other statics survive, and a singleton stored under
                    // an interface or supertype would not match.
                    if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
                        // Without this, setting a private field by reflection throws
                        // IllegalAccessException.
                        f.setAccessible(true);
                        // The target is null because the field is static; the new value is null so
                        // that the next getInstance has nothing to reuse.
                        f.set(null, null);
                    }
                }
            } catch (ClassNotFoundException ignored) {
                // a class of another part that is not built yet
            } catch (IllegalAccessException e) {
                // Rethrown as an AssertionError so the test fails here instead of running on with
                // a stale instance.
                throw new AssertionError(e);
            }
        }
    }

    /** The store server stand-in on the port of the store_server_url setting, serving stubs/store. */
    public static StoreServer startStoreServer() throws Exception {
        // The stubs/store path is relative to the working directory of the test run.
        return new StoreServer(StoreServer.DEFAULT_PORT, new File("stubs/store")).start();
    }

    /** Runs the main looper until the condition holds (callbacks of background work land there). */
    public static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // Gives the condition ten seconds of wall-clock time before the test fails.
        long end = System.currentTimeMillis() + 10000;
        // The condition is checked before anything is run, so a condition that already holds
        // returns at once.
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Idling runs the tasks queued on the main looper, so callbacks posted from background
            // threads are delivered. The short sleep then lets those threads make progress.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
