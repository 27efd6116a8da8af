/*
 * Forwards named events with optional Bundle parameters to Firebase Analytics and keeps per-window
 * keyboard usage counters in a private SharedPreferences file. initialize must run once before any
 * getInstance call. Its constructor schedules two inexact daily alarms, near 23:00 and 11:00, that
 * deliver DailyAlarmReceiver. The counter methods increment integers in the prefs file, and
 * logKeyboardOpened also stamps the last-use time. When the receiver fires, it sends the counters
 * and current keyboard settings if the keyboard was used in the last 11 hours, then clears the
 * counters and the timestamp so the next window starts from zero.
 */
package com.dramerio.redrawkeyboard.analytics;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dramerio.redrawkeyboard.RedrawPreferences;
import com.dramerio.redrawkeyboard.app.googleapi.GoogleApiHelper;
import com.dramerio.redrawkeyboard.languages.Language;
import com.dramerio.redrawkeyboard.languages.LanguageManager;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class Analytics {
    /**
     * Set only by initialize and read through getInstance; it stays null until initialize has run.
     */
    private static Analytics sInstance;
    /**
     * Name of the private prefs file that holds the keys below; DailyAlarmReceiver reads and
     * clears the same keys.
     */
    private static final String ANALYTICS_PREFS_FILE = "AnalyticsSavedState";
    private static final String KEYBOARD_LAST_USE_TIMESTAMP = "keyboard.last_use_timestamp";
    private static final String KEYBOARD_TRANSLATE_USE_COUNT = "keyboard.translate_use_count";
    private static final String KEYBOARD_OPENED_COUNT = "keyboard.opened_count";
    private static final String KEYBOARD_GAMES_CLAIMED_ACHIEVEMENTS_COUNT = "keyboard.games.claimed_achievements_count";
    private static final String KEYBOARD_THEMES_CREATE_THEME_COUNT = "keyboard.themes.create_theme_count";
    private static final String KEYBOARD_THEMES_APPLY_THEME_COUNT = "keyboard.themes.apply_theme_count";
    private static final String KEYBOARD_THEMES_OPEN_STORE_COUNT = "keyboard.themes.open_store_count";
    private static final String KEYBOARD_DOCS_IS_SIGNED_IN = "keyboard.docs.is_signed_in";
    private final FirebaseAnalytics mFirebaseAnalytics;
    private final Context mContext;
    private final SharedPreferences mPrefs;

    /*
     * Params
     */

    public interface Params {
        /**
         * Key that TagProviderHelper.execute reads and removes to decide how a parameter map is
         * dispatched.
         */
        String EVENT_NAME = "eventName";
        String PARAM_ANIMATION_END_LOCATION = "Location";
        String PARAM_ANIMATION_END_ELAPSED_PERCENTAGE = "ElapsedPercentage";
        String KEYBOARD_OPEN_COUNT = "keyboardOpenCount";
        String TRANSLATE_USE_COUNT = "translateUseCount";
        String CLAIMED_ACHIEVEMENTS_COUNT = "claimedAchievementsCount";
        String CREATE_THEME_COUNT = "createThemeCount";
        String APPLY_THEME_COUNT = "applyThemeCount";
        String OPEN_STORE_COUNT = "openStoreCount";
        String DOCS_IS_SIGNED_IN = "docsIsSignedIn";
        String KEYBOARD_LANGUAGES = "keyboardLanguages";
        String AUTO_CORRECT_ENABLED = "autoCorrectEnabled";
        String PREDICTIONS_ENABLED = "predictionsEnabled";
        String SWIPE_ENABLED = "swipeEnabled";
        String KEYBOARD_SIZE = "keyboardSize";
        String POSITION = "pos";
        String NAME = "name";
        String STARS = "stars";
        String ID = "id";
        String PREVIEW = "Preview";
        String SOURCE = "Source";
        String FROM = "From";
        String LOCATION = "location";
        String PACKAGE_NAME = "packageName";
        String SCREEN_NAME = "screenName";
        String NOTIFICATION_NAME = "notificationName";
        String ITEM_SKU = "itemSku";
        String THEME_ID = "themeId";
        String THEME_NAME = "themeName";
    }

    /*
     * Events
     */

    public interface Events {
        String CLICK_THEME_UNLOCK_REWARD = "clickThemeUnlockReward";
        String EVENT_ANIMATION_END = "AnimationEnd";

        String CLICK_KEYBOARD_ROULETTE = "ClickKeyboardRoulette";
        String CLICK_KEYBOARD_MENU_PAGE = "ClickKeyboardMenuPage";
        String CLICK_KEYBOARD_MENU = "ClickKeyboardMenu";
        String CLICK_KEYBOARD_SEARCH = "ClickKeyboardSearch";

        String INSTALL_CROSS_PROMO = "InstallCrossPromo";

        String VIEW_STORE_ITEM = "ViewStoreItem";
        String VIEW_LOCKED_STORE_ITEM = "ViewRewardLockedStoreItem";
        String CLICK_INSTALLED_ITEM = "ClickInstalledItem";

        String DOWNLOAD_PROMOTED_THEME = "DownloadPromotedTheme";
        String DOWNLOAD_PROMOTED_THEME_ZIP = "DownloadPromotedThemeZip";
        String VIEW_PROMOTED_THEME = "ViewPromotedTheme";
        String PURCHASED_TRENDING_THEME = "purchasedTrendingTheme";
        String PURCHASED_PREMIUM_THEME = "purchasedPremiumTheme";

        String APP_OPENED = "appOpened";

        String VIEW_WATCH_VIDEO = "viewWatchVideo";

        String OPEN_SCREEN = "openScreen";
        String VIEW_SCREEN = "viewScreen";
        String IN_APP_PURCHASE = "inAppPurchase";
        String OPEN_NOTIFICATION = "openNotification";
        String SHOW_NOTIFICATION = "showNotification";
        String KEYBOARD_ENABLE_SCREEN_OPENED = "keyboardEnableScreenOpened";
        String KEYBOARD_ACTIVATE_SCREEN_OPENED = "keyboardActivateScreenOpened";
        String KEYBOARD_ENABLED = "keyboardEnabled";
        String KEYBOARD_ACTIVATED = "keyboardActivated";
        String KEYBOARD_USED_TODAY = "keyboardUsedToday";
        String OPEN_KEYBOARD = "openKeyboard";

        String GDPR_AGREE = "gdpr-agree";
        String GDPR_WITHDRAW = "gdpr-withdraw";
        String GDPR_DELETE = "gdpr-delete";
        String GDPR_DOWNLOAD = "gdpr-download";

        // Rate dialog
        String VIEW_RATE_DIALOG = "viewRateDialog";
        String SELECTED_RATING = "selectedRating";
        String OPEN_MARKET_FROM_RATE_DIALOG = "openMarketFromRateDialog";

        String NOT_RATED_APP_AFTER_5_DAYS = "notRatedApp5Days";
        String SETUP_DONE_CLICKED = "setupDoneClicked";
        String OPEN_SHARE_DIALOG = "openShareDialog";
    }

    /*
     * Values
     */

    public interface Values {
        String VALUE_ANIMATION_END_LOCATION_CPU_COOLER = "CpuCooler";
        String VALUE_ANIMATION_END_LOCATION_RAM_BOOSTER = "RamBooster";
        String VALUE_ANIMATION_END_LOCATION_BATTERY_BOOSTER = "BatteryBooster";
    }

    /*
     * Screens
     */

    public interface Screens {
        String KEYBOARD = "keyboard";
        String FAVORITES = "favorites";
        String SETTINGS = "settings";
        String STICKERS = "stickers";
        String SOUNDS = "sounds";
        String ACHIEVEMENTS = "achievements";
        String LEADERBOARDS = "leaderboards";
        String TRENDING = "trending";
        String CUSTOM_THEMES = "custom-themes";
        String YOUR_THEMES = "your-themes";
        String YOUR_STICKERS = "your-stickers";
        String APP_LANGUAGES = "app-languages";
        String THEMES = "themes";
        String KEYBOARD_LANGUAGES = "keyboard-languages";
        String FEEDBACK = "feedback";
        String RATE_US = "rate-us";
        String CASHIER = "cashier";
        String DRAWER = "drawer";
        String TUTORIAL = "tutorial";
        String DETAILS = "details";
        String NOTIFICATION = "notification";
        String PERSONALIZE = "personalize";
        String FONTS = "fonts";
        String WALLPAPERS = "wallpapers";
        String SETUP = "setup";
        String SETUP_DONE = "setup-done";
        String PREMIUM = "premium";
        String CREATE_THEME = "create-theme";
        String PURCHASE = "purchase";
    }

    /*
     * Notifications
     */

    public interface Notifications {
        String ENABLE_KEYBOARD = "enableKeyboard";
        String SUBSCRIBE_KEYBOARD = "subscribeKeyboard";
        String FORGOT_DAILY_REWARD = "forgotDailyReward";
        String CLAIM_DAILY_REWARD = "claimDailyReward";
    }

    /**
     * Call exactly once; a second call throws IllegalStateException rather than replacing the
     * existing instance.
     */
    public static void initialize(Application application) {
        if (sInstance != null) {
            throw new IllegalStateException();
        }

        sInstance = new Analytics(application);
    }

    /**
     * Throws IllegalStateException if initialize has not run yet, so callers may use the result
     * without a null check.
     */
    public static Analytics getInstance() {
        Analytics instance = sInstance;
        if (instance == null) {
            throw new IllegalStateException();
        }
        return instance;
    }

    private Analytics(Application application) {
        // Keeps the application context, because the prefs, Firebase and AlarmManager calls here
        // are not tied to any single screen.
        mContext = application.getApplicationContext();
        mPrefs = application.getSharedPreferences(ANALYTICS_PREFS_FILE, Context.MODE_PRIVATE);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        // Runs on every construction. Each PendingIntent uses the same intent and request code
        // each time, so AlarmManager replaces the earlier alarm instead of adding another.
        scheduleDailyAlarm();
    }

    public void logEvent(String eventName) {
        logEvent(eventName, null);
    }

    /**
     * params may be null; the one-argument overload passes null straight through to Firebase.
     */
    public void logEvent(String eventName, Bundle params) {
        mFirebaseAnalytics.logEvent(eventName, params);
    }

    public void logPurchase(String itemSku) {
        Bundle bundle = new Bundle();
        bundle.putString(Params.ITEM_SKU, itemSku);
        logEvent(Events.IN_APP_PURCHASE, bundle);
    }

    /**
     * Wraps each segment in slashes: ("themes", "details") gives "/themes/details/", and no
     * arguments gives "/".
     */
    public String getScreenPathString(String... screens) {
        String path = "/";
        for (String screen : screens) {
            path += screen + "/";
        }
        return path;
    }

    /**
     * Copies the list into an array and reuses the varargs overload, so both forms build the same
     * path.
     */
    public String getScreenPathString(List<String> screens) {
        return getScreenPathString(screens.toArray(new String[screens.size()]));
    }

    /**
     * Sends the path as OPEN_SCREEN with SCREEN_NAME, which is the pair TagProviderHelper.execute
     * routes to trackScreen.
     */
    private void logScreenInternal(String screenName) {
        Bundle bundle = new Bundle();
        bundle.putString(Params.SCREEN_NAME, screenName);
        logEvent(Events.OPEN_SCREEN, bundle);
    }

    public void logScreen(String... screens) {
        logScreenInternal(getScreenPathString(screens));
    }

    public void logScreen(List<String> screens) {
        logScreen(screens.toArray(new String[screens.size()]));
    }

    public void logOpenNotification(String notificationName) {
        Bundle bundle = new Bundle();
        bundle.putString(Params.NOTIFICATION_NAME, notificationName);
        getInstance().logEvent(Events.OPEN_NOTIFICATION, bundle);
    }

    public void logShowNotification(String notificationName) {
        Bundle bundle = new Bundle();
        bundle.putString(Params.NOTIFICATION_NAME, notificationName);
        getInstance().logEvent(Events.SHOW_NOTIFICATION, bundle);
    }

    /**
     * The timestamp written here is what DailyAlarmReceiver compares against its 11-hour window,
     * and the receiver returns early when it is absent. The open count is then incremented like
     * the other counters.
     */
    public void logKeyboardOpened(String packageName) {
        Bundle bundle = new Bundle();
        bundle.putString(Params.PACKAGE_NAME, packageName);

        mPrefs.edit()
                .putLong(KEYBOARD_LAST_USE_TIMESTAMP, System.currentTimeMillis())
                .apply();

        increaseKeyboardEventCount(KEYBOARD_OPENED_COUNT);
    }

    public void logKeyboardAchievementClaimed() {
        increaseKeyboardEventCount(KEYBOARD_GAMES_CLAIMED_ACHIEVEMENTS_COUNT);
    }

    public void logKeyboardThemeApplied() {
        increaseKeyboardEventCount(KEYBOARD_THEMES_APPLY_THEME_COUNT);
    }

    public void logKeyboardThemeCreatorClicked() {
        increaseKeyboardEventCount(KEYBOARD_THEMES_CREATE_THEME_COUNT);
    }

    public void logKeyboardMoreThemesClicked() {
        increaseKeyboardEventCount(KEYBOARD_THEMES_OPEN_STORE_COUNT);
    }

    public void logKeyboardTranslateUsed() {
        increaseKeyboardEventCount(KEYBOARD_TRANSLATE_USE_COUNT);
    }

    /**
     * A missing key reads as 0, so the first call stores 1. apply() updates the in-memory prefs at
     * once, so an immediate second call reads the new value and stores 2.
     */
    private void increaseKeyboardEventCount(String key) {
        int value = mPrefs.getInt(key, 0);
        mPrefs.edit().putInt(key, value + 1).apply();
    }

    public void trackStoreView(String itemName, int numOfStars, String from, int viewPosition) {
    }

    public void trackLockedStoreView(String itemName, int numOfStars, String from, int viewPosition) {
    }

    /**
     * Both alarms use the same intent. The different request codes, 0 and 1, make the two
     * PendingIntents distinct, so the second alarm does not replace the first.
     */
    private void scheduleDailyAlarm() {
        Intent dailyAlarmIntent = new Intent(mContext, DailyAlarmReceiver.class);
        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        // RTC does not wake the device, and inexact repeating lets the system shift delivery. The
        // receiver therefore cannot assume it fires exactly at 23:00.
        alarmManager.setInexactRepeating(AlarmManager.RTC,
                getTriggerTime(23, 0, 0),
                AlarmManager.INTERVAL_DAY,
                PendingIntent.getBroadcast(mContext, 0, dailyAlarmIntent, PendingIntent.FLAG_IMMUTABLE));
        alarmManager.setInexactRepeating(AlarmManager.RTC,
                getTriggerTime(11, 0, 0),
                AlarmManager.INTERVAL_DAY,
                PendingIntent.getBroadcast(mContext, 1, dailyAlarmIntent, PendingIntent.FLAG_IMMUTABLE));
    }

    /**
     * Returns the next occurrence of the given local time. Called at 14:30 with (11, 0, 0),
     * today's 11:00 has passed, so one day is added, giving tomorrow 11:00. With (23, 0, 0) it
     * gives today 23:00.
     */
    private static long getTriggerTime(int hour, int minute, int second) {
        Calendar calendar = GregorianCalendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        long timeLong = calendar.getTimeInMillis();
        if (timeLong < System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            return calendar.getTimeInMillis();
        }

        return timeLong;
    }

    public static class DailyAlarmReceiver extends BroadcastReceiver {
        /**
         * 11 × 60 × 60 × 1000 = 39,600,000 ms, which fits in int before widening to long.
         */
        private static final long HOURS_11 = 11 * 60 * 60 * 1000;

        @Override
        public void onReceive(Context context, Intent intent) {

            // Returning here leaves every counter and the timestamp in place, so they keep
            // accumulating until a later alarm passes this check.
            if (!RedrawPreferences.getInstance().getDataLibsInit()) {
                return;
            }

            Analytics analytics = Analytics.getInstance();
            SharedPreferences preferences = analytics.mPrefs;
            SharedPreferences.Editor editor = preferences.edit();

            // No timestamp means the keyboard has not been opened since the last reset, so nothing
            // is sent or cleared.
            if (!analytics.mPrefs.contains(KEYBOARD_LAST_USE_TIMESTAMP)) {
                return;
            }

            // Milliseconds since the keyboard was last opened; the key is known to exist, so the 0
            // default is not used.
            long diff = System.currentTimeMillis() - preferences.getLong(KEYBOARD_LAST_USE_TIMESTAMP, 0);

            // Reports only when the last open was under 11 hours ago. For example, if the last
            // open was 3 hours before the 23:00 alarm, the event is sent; if it was 20 hours
            // before, it is not. The counters are cleared in both cases.
            if (diff < HOURS_11) {
                Bundle bundle = new Bundle();
                bundle.putInt(Params.TRANSLATE_USE_COUNT, preferences.getInt(KEYBOARD_TRANSLATE_USE_COUNT, 0));
                bundle.putInt(Params.CLAIMED_ACHIEVEMENTS_COUNT, preferences.getInt(KEYBOARD_GAMES_CLAIMED_ACHIEVEMENTS_COUNT, 0));
                bundle.putInt(Params.CREATE_THEME_COUNT, preferences.getInt(KEYBOARD_THEMES_CREATE_THEME_COUNT, 0));
                bundle.putInt(Params.APPLY_THEME_COUNT, preferences.getInt(KEYBOARD_THEMES_APPLY_THEME_COUNT, 0));
                bundle.putInt(Params.OPEN_STORE_COUNT, preferences.getInt(KEYBOARD_THEMES_OPEN_STORE_COUNT, 0));
                bundle.putBoolean(Params.DOCS_IS_SIGNED_IN, GoogleApiHelper.getInstance().isDriveConnected());
                bundle.putBoolean(Params.AUTO_CORRECT_ENABLED, RedrawPreferences.getInstance().isAutoCorrectEnabled());
                bundle.putBoolean(Params.PREDICTIONS_ENABLED, RedrawPreferences.getInstance().isWordPredictionsEnabled());
                bundle.putBoolean(Params.SWIPE_ENABLED, RedrawPreferences.getInstance().isSwipeEnabled());
                // Multiplies the stored height value by 100 and truncates toward zero, so 0.5
                // becomes 50.
                bundle.putInt(Params.KEYBOARD_SIZE, ((int) (RedrawPreferences.getInstance().getKeyboardHeightPercent() * 100f)));
                bundle.putString(Params.KEYBOARD_LANGUAGES, getKeyboardLanguages());

                // KEYBOARD_USED_TODAY carries the counters and settings, and OPEN_KEYBOARD carries
                // only the open count as a separate event.
                analytics.logEvent(Events.KEYBOARD_USED_TODAY, bundle);

                Bundle openKeyboardBundle = new Bundle();
                openKeyboardBundle.putInt(Params.KEYBOARD_OPEN_COUNT, preferences.getInt(KEYBOARD_OPENED_COUNT, 0));
                analytics.logEvent(Events.OPEN_KEYBOARD, openKeyboardBundle);

            }

            // Clearing the timestamp makes later alarms return at the contains check until the
            // keyboard is opened again.
            editor.remove(KEYBOARD_LAST_USE_TIMESTAMP);
            editor.remove(KEYBOARD_GAMES_CLAIMED_ACHIEVEMENTS_COUNT);
            editor.remove(KEYBOARD_THEMES_APPLY_THEME_COUNT);
            editor.remove(KEYBOARD_THEMES_CREATE_THEME_COUNT);
            editor.remove(KEYBOARD_THEMES_OPEN_STORE_COUNT);
            editor.remove(KEYBOARD_TRANSLATE_USE_COUNT);
            editor.remove(KEYBOARD_DOCS_IS_SIGNED_IN);
            editor.remove(KEYBOARD_OPENED_COUNT);

            // A single apply commits all the removals together.
            editor.apply();
        }

        /**
         * Joins the selected languages' locales with single spaces and no trailing space: two
         * languages give "a b", and an empty selection gives "".
         */
        private String getKeyboardLanguages() {
            List<Language> languages = LanguageManager.getInstance().getSelectedLanguages();
            String languagesString = "";

            for (int i = 0; i < languages.size(); i++) {
                languagesString += languages.get(i).getLocale();

                if (i < languages.size() - 1) {
                    languagesString += " ";
                }
            }

            return languagesString;
        }
    }
}
