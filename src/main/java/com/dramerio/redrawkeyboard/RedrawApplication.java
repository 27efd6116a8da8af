/*
 * Application that starts the preferences and every manager once per process. It then counts
 * started activities to tell whether any of its screens is visible. It replaces the default
 * handler for uncaught exceptions with one that opens the reporter screen and kills the process.
 * The libraries that need data consent start here only when the stored preference records consent;
 * otherwise they start only when initLibs is called.
 */
package com.dramerio.redrawkeyboard;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.dramerio.redrawkeyboard.analytics.Analytics;
import com.dramerio.redrawkeyboard.app.main.ExceptionReporterActivity;
import com.dramerio.redrawkeyboard.app.main.OnlineStoreLoader;
import com.dramerio.redrawkeyboard.cashier.CashierManager;
import com.dramerio.redrawkeyboard.favorites.FavoritesManager;
import com.dramerio.redrawkeyboard.fonts.FontManager;
import com.dramerio.redrawkeyboard.languages.LanguageManager;
import com.dramerio.redrawkeyboard.sounds.SoundManager;
import com.dramerio.redrawkeyboard.stickers.StickerManager;
import com.dramerio.redrawkeyboard.themes.ThemeManager;
import com.dramerio.redrawkeyboard.themes.custom.CustomThemeManager;
import com.dramerio.redrawkeyboard.themes.custom.CustomThemeSystem;
import com.dramerio.tmelib.TmeAdvertisingId;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Starts every manager in the order they read each other, tracks whether one of the app's
 * activities is on screen, and hands an uncaught exception to the exception reporter.
 */
public class RedrawApplication extends Application implements Application.ActivityLifecycleCallbacks {

    /** True while an activity of the app is started (visible). */
    public boolean isInForeground;
    /**
     * Number of activities between onActivityStarted and onActivityStopped. A count rather than a
     * flag keeps the app in the foreground while one screen opens another, since the new one
     * starts before the old one stops.
     */
    private int mStartedActivities;

    @Override
    public void onCreate() {
        super.onCreate();
        // FontManager and SoundManager read the preferences in their constructors, and the
        // custom theme manager reads the custom theme slots.
        RedrawPreferences.initialize(this);
        // The custom theme system comes before the custom theme manager, and both, like every
        // other manager, come after the preferences.
        CustomThemeSystem.initialize(this);
        CustomThemeManager.initialize(this);
        Analytics.initialize(this);
        FavoritesManager.initialize(this);
        LanguageManager.initialize(this);
        StickerManager.initialize(this);
        ThemeManager.initialize(this);
        CashierManager.initialize(this);
        OnlineStoreLoader.initialize(this);
        FontManager.initialize(this);
        SoundManager.initialize(this);

        // Registered in onCreate, before any activity starts, so the count begins at 0.
        registerActivityLifecycleCallbacks(this);
        // The crashed process ends; the reporter starts in a new one.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                // The reporter takes an Exception: an Error goes to it as the cause of one.
                startActivity(new Intent(RedrawApplication.this, ExceptionReporterActivity.class)
                        .putExtra(ExceptionReporterActivity.EXTRA_EXCEPTION,
                                e instanceof Exception ? e : new Exception(e))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                // Ends the process right after asking for the reporter, so no code keeps running
                // with the state the crash left behind.
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
        // With the user's consent given earlier, the data libraries start with the app.
        if (RedrawPreferences.getInstance().getDataLibsInit()) {
            // Reads the preference initialised above; with no recorded consent, neither analytics
            // nor the advertising id is started.
            initLibs();
        }
    }

    /** Starts the libraries that need the user's data consent (GDPR): analytics and ads. */
    public void initLibs() {
        // Analytics first, then the advertising id.
        initKeyboardLibs();
        TmeAdvertisingId.getInstance(this);
    }

    /** Starts the libraries the keyboard uses (analytics events). */
    public void initKeyboardLibs() {
        FirebaseAnalytics.getInstance(this);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Any start makes the app foreground at once, whatever the earlier count.
        mStartedActivities++;
        isInForeground = true;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Never drops below 0, and the flag turns false only when the last started activity stops.
        mStartedActivities = Math.max(0, mStartedActivities - 1);
        isInForeground = mStartedActivities > 0;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
