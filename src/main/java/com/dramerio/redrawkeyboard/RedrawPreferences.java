/*
 * Holds the keyboard app's settings and account state in memory, backed by the app's default
 * SharedPreferences. A single instance is built once through initialize. Building it fills in XML
 * defaults, registers a change listener and loads most values into fields; later reads mostly come
 * from those fields or from caches filled on first use. Keys listed in sKeys are mirrored
 * automatically: when one changes in storage, the inner listener maps the key string back to its
 * resource ID, reloads the matching field and notifies registered Listener objects. Other values,
 * such as coins, languages, achievements and favorites, go through explicit setters that update
 * the field and the stored copy, with objects serialized to strings by RedrawUtils.
 */
package com.dramerio.redrawkeyboard;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.DisplayMetrics;

import androidx.preference.PreferenceManager;

import com.dramerio.redrawkeyboard.app.googleapi.GoogleApiHelper;
import com.dramerio.redrawkeyboard.app.googleapi.models.AchievementModel;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreItemInfo;
import com.dramerio.redrawkeyboard.cashier.CashierManager;
import com.dramerio.redrawkeyboard.cashier.DailyCoinsOptionModel;
import com.dramerio.redrawkeyboard.cashier.RewardModel;
import com.dramerio.redrawkeyboard.cashier.TranslateOptionModel;
import com.dramerio.redrawkeyboard.fonts.FontDescription;
import com.dramerio.redrawkeyboard.languages.Language;
import com.dramerio.redrawkeyboard.sounds.SoundDescription;
import com.dramerio.redrawkeyboard.themes.InstalledThemeDescription;
import com.dramerio.redrawkeyboard.utils.MathUtils;
import com.dramerio.redrawkeyboard.utils.RedrawUtils;

import io.explod.android.collections.weak.WeakArrayList;
import io.explod.android.collections.weak.WeakList;

import java.util.ArrayList;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provides a central location to modify and retrieve user preferences
 * with a convenient interface.
 * <p>
 * This class also manages {@link Listener} callbacks which are generated when user-specified
 * preferences change.
 */
@SuppressWarnings("JavadocReference")
public class RedrawPreferences {

    //The keys to the preference values as String IDs
    private static final int[] sKeys = {
            R.string.pref_key_current_theme,
            R.string.pref_key_current_theme_name,
            R.string.pref_key_keyboard_size,
            R.string.pref_key_font_size,
            R.string.pref_key_vibration_enabled,
            R.string.pref_key_vibration,
            R.string.pref_key_sound_enabled,
            R.string.pref_key_sound,
            R.string.pref_key_predictions,
            R.string.pref_key_emoji_prediction,
            R.string.pref_key_auto_correct,
            R.string.pref_key_auto_capitalize,
            R.string.pref_key_voice,
            R.string.pref_key_double_space_period,
            R.string.pref_key_numbers_row,
            R.string.pref_key_arrows,
            R.string.pref_key_encryption_on,
            R.string.pref_key_decryption_mode,
            R.string.pref_key_symbols_hints,
            R.string.pref_key_swipe,
            R.string.pref_key_preview_enabled,
            R.string.pref_key_show_themes_tab_notification,
            R.string.pref_key_one_handed,
            R.string.pref_key_space_after_comma,
            R.string.pref_key_data_libs_init,
            R.string.pref_key_app_theme_applied,
            R.string.pref_key_languages_installed
    };
    /**
     * Set once by initialize and read by getInstance; stays null until the first initialize call,
     * so getInstance throws before that.
     */
    private static RedrawPreferences sInstance;
    /**
     * The application context, so the long-lived singleton does not hold an activity; every key
     * string, dimension, fraction and array lookup in this class goes through it.
     */
    private final Context mContext;
    /**
     * The one store that every getter and setter here reads or writes; most writes use apply, and
     * clearUserData is the only one that uses commit.
     */
    private final SharedPreferences mPrefs;
    /**
     * Receives onPreferenceChanged calls from notifyListeners and from setListOfPurchasedItems;
     * entries are added only through addListener.
     */
    private final WeakList<Listener> mListeners;
    /**
     * Kept in a field because SharedPreferences holds registered change listeners only weakly;
     * without this strong reference the listener could be collected and stored changes would stop
     * reaching the fields.
     */
    private final SharedPreferenceListener mPrefListener;
    //Languages selected by the user
    private ArrayList<Language> mLanguagesSelected;
    /**
     * Full language list as last saved by setListOfLanguages; null when nothing valid is stored.
     */
    private ArrayList<Language> mLanguagesList;
    //Downloadded dictionaries
    private ArrayList<Language> mLanguagesWithDicDownloaded;
    /**
     * Cached achievements; null means not loaded, nothing stored, or cleared by clearUserData, and
     * setListOfAchievements treats null as the first sync.
     */
    private ArrayList<AchievementModel> mAchievementsList;
    private ArrayList<RewardModel> mRewardsList;
    /**
     * Loaded through getPurchasedItemsFromPrefs, which falls back to an empty list, so after
     * construction this is non-null and clearUserData replaces it with a fresh list.
     */
    private ArrayList<CashierManager.ItemCost> mPurchasedItems;
    /**
     * Daily coin options; getDailyCoinsOptionsPrefs falls back to one type 1 and one type 2 option
     * when nothing is stored.
     */
    private ArrayList<DailyCoinsOptionModel> mDailyCoinsOptions;
    private boolean mKeyPreviewEnabled;
    /**
     * Keyboard size fraction read from the keyboard size key; setKeyboardSize only accepts 0 to 1,
     * and the value also scales every key font size computed below.
     */
    private float mKeyboardHeightPercent;
    private float mFontSizePercent;
    /**
     * Cached applied theme; null until read from storage or set through saveAppliedTheme.
     */
    private InstalledThemeDescription mSelectedTheme = null;
    private boolean mSoundEnabled;
    private float mSoundPercent;
    private boolean mVibrationEnabled;
    private float mVibrationPercent;
    /**
     * The stored predictions value, defaulting to false when absent, overwrites this initial true
     * during construction because its key is in sKeys.
     */
    private boolean mWordPredictionsEnabled = true;
    private boolean mEmojiPredictionEnabled;
    private boolean mAutoCorrectEnabled;
    private boolean mAutoCapitalizeEnabled;
    private boolean mVoiceEnabled;
    private boolean mDoubleSpacePeriodEnabled;
    private boolean mNumbersRowEnabled;
    private boolean mArrowsEnabled;
    private boolean mSymbolsHintsEnabled;
    private boolean mSwipeEnabled;
    private boolean mEncryptionEnabled;
    private boolean mDecryptionMode;
    private boolean mSpaceAfterCommaEnabled;
    private boolean mFirstRun = true;
    private boolean mSecondRun = false;
    private boolean mFirstDownloadedTheme = true;
    private boolean mShowedTestKeyboard = false;
    private boolean mAdsDisabled;
    private boolean mShowIncognitoPopup = true;
    private boolean mShowOneHanded = true;
    private Language mSelectedLang;
    /**
     * Usage counters capped by their add methods: typed stops at 200 and swiped at 10, while
     * translated can pass 150 because the check runs before the add.
     */
    private int mNrWordsTyped;
    private int mNrWordsSwiped;
    private int mNrWordsTranslated;
    private Set<StoreItemInfo> mFavoriteThemes;
    private long mFirstVisitDate;
    private long mLastVisitDate;
    private int mNrVisits;
    private int mNrThemesBought;
    private long mTranslateTimerDate;
    /**
     * Coin balance parts combined in getTotalCoins: this value plus achievement coins, minus theme
     * coins and custom slot coins.
     */
    private int mCurrentCoins;
    private int mCoinsFromAchievements;
    private int mCoinsFromThemes;
    /**
     * Stored and loaded like the other coin values, but not part of getTotalCoins and not removed
     * by clearUserData.
     */
    private int mCoinsFromStickers;
    /**
     * Cached translate option; null when nothing is stored, in which case
     * updateCurrentTranslateOption(long, long, long) creates a new one before claiming.
     */
    private TranslateOptionModel mCurrentTranslateOption;
    private String mSelectedToLang;
    private String mSelectedFromLang;
    /**
     * Language codes derived by computeLanguagesForTranslate from the selected language names;
     * they are never written to storage.
     */
    private String mSelectedFromLangCode;
    private String mSelectedToLangCode;
    private String mGoogleAccountName;
    private String mGoogleGamesName;
    private String mAccessToken;
    private boolean mAutoStartSignInFlow;
    private boolean mNeedToUpdateCoins;
    private boolean mNeedToSignOutUser;
    private long mTimeDifference;
    /**
     * Null means the slot count has not been read yet; getNumPurchasedSlots reads it once and then
     * keeps the cached Integer.
     */
    private Integer mSlotsCurrentlyPurchased = null;
    /**
     * Cost of the purchased custom slots, recomputed each time the slot count is read or set; it
     * stays 0 until one of those calls runs, so getTotalCoins subtracts it only afterwards.
     */
    private int mCoinsFromCustomSlots;
    /**
     * Null until first read; getCurrentFontName then fills it from storage or from the default
     * font's file name.
     */
    private String mSelectedFont;
    private String mSelectedSound;
    private boolean mShowThemesTabNotification = true;
    /**
     * -1 marks an id not yet read; the getter reads storage while it is -1, so a stored -1 is
     * re-read on every call.
     */
    private int mSelectedSoundId = -1;
    private int mSelectedFontId = -1;
    private boolean mDataLibsInit;

    /**
     * Key for the time the update dialog was last shown, stored as milliseconds since the epoch.
     */
    private final String KEY_LAST_UPDATE_DIALOG_SHOW_TIME = "last-update-dialog-show-time";
    private final String KEY_HARVESTER_NOTIFICATION_SENT = "harvester-notification-sent";
    private boolean mAppThemeApplied;

    /**
     * Constructs a new instance.
     *
     * @param context the application context.
     * @see #initialize(Context)
     */
    private RedrawPreferences(Context context) {
        // Keeps the application context rather than the caller's context, so a context passed in
        // from an activity is not retained.
        mContext = context.getApplicationContext();
        // The preferences come from the passed context; for the default file this is the same
        // store that the application context would give.
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        //Populate the preference files with defaults as necessary
        PreferenceManager.setDefaultValues(context, R.xml.preferences, false);


        // Created before loadPreferences because every loadPreference call notifies this list; it
        // is still empty then, so construction notifies no one.
        mListeners = new WeakArrayList<>();

        // Registered before the initial load so that no write between registration and later use
        // is missed; callbacks map key strings through getKeyResFromString.
        mPrefListener = new SharedPreferenceListener();
        mPrefs.registerOnSharedPreferenceChangeListener(mPrefListener);

        // Runs last, after mContext, mPrefs and mListeners are set, since every loader depends on
        // them.
        loadPreferences();
    }

    /**
     * Must be called once before using {@link #getInstance()}.
     *
     * @throws IllegalStateException if called more than once.
     */
    public static void initialize(Context context) {
        // A second initialize call throws instead of replacing the instance, so listeners and
        // caches held by the first one stay valid.
        if (sInstance != null) {
            throw new IllegalStateException();
        }
        sInstance = new RedrawPreferences(context);
    }

    /**
     * @return the singleton instance of this class.
     * @throws IllegalStateException if {@link #initialize(Context)} has not been called.
     */
    public static RedrawPreferences getInstance() {
        // Any use before initialize fails fast with IllegalStateException instead of returning
        // null.
        if (sInstance == null) {
            throw new IllegalStateException();
        }
        return sInstance;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Adds a listener for user-defined preference changes.
     * <p>
     * This method will not maintain a strong reference to the listener, only a weak reference to
     * avoid coupling.
     * Therefore, callers must maintain a strong reference to listeners or they will likely be
     * garbage-collected.
     *
     * @param listener a listener.
     */
    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    public void removeListener(Listener listener) {
        mListeners.remove(listener);
    }

    public float getKeyboardHeightPercent() {
        return mKeyboardHeightPercent;
    }

    /**
     * Computes the target height of the keyboard in pixels given a {@link DisplayMetrics} object.
     * It is important to use this method when the display metrics aren't guarenteed to match those
     * of the current resource configuration.
     *
     * @param displayMetrics the display metrics.
     * @return the keyboard height in pixels.
     */
    public int getKeyboardContainerHeight(DisplayMetrics displayMetrics) {
        // Example: a 600 px key area and 20 px top padding give 620; the numbers row adds 620 / 4
        // = 155 (integer division) for 775, and the arrows row then adds the arrows dimension on
        // top.
        int keyHeight = getKeyboardHeight(displayMetrics);
        int keyboardHeight = keyHeight
                + mContext.getResources().getDimensionPixelSize(
                R.dimen.kbd_container_top_padding);

        //If numbers row is enabled
        if (mNumbersRowEnabled) {
            //Add the extra height of the numbers row
            keyboardHeight += (keyboardHeight / 4);
            // The arrows row only adds height when the numbers row is also on; with the numbers
            // row off, mArrowsEnabled has no effect here.
            if (!mArrowsEnabled)
                return keyboardHeight;
            //Add the extra height of the arrows row to the keyboard height
            return keyboardHeight + mContext.getResources().getDimensionPixelSize(R.dimen.keyboard_menu_arrows_height);
        }
        return keyboardHeight;
    }

    /**
     * Computes the target height of the keyboard in pixels.
     *
     * @return the keyboard height in pixels.
     */
    public int getKeyboardContainerHeight() {
        // Same steps as the DisplayMetrics overload, but with the display metrics of the current
        // resource configuration, taken through getKeyboardHeight().
        int keyHeight = getKeyboardHeight();
        int keyboardHeight = keyHeight + mContext.getResources().getDimensionPixelSize(R.dimen.kbd_container_top_padding);
        //If numbers row is enabled
        if (mNumbersRowEnabled) {
            //Add the extra height of the numbers row
            keyboardHeight += (keyboardHeight / 4);
            if (!mArrowsEnabled)
                return keyboardHeight;
            //Add the extra height of the arrows row to the keyboard height
            return keyboardHeight + mContext.getResources().getDimensionPixelSize(R.dimen.keyboard_menu_arrows_height);
        }
        return keyboardHeight;
    }

    /* Returns the keyboard height given the size percent value */
    public int getKeyboardHeight() {
        return getKeyboardHeight(mContext.getResources().getDisplayMetrics());
    }

    /* Returns the keyboard height in pixels for the given display metrics */
    private int getKeyboardHeight(DisplayMetrics metrics) {
        // getFraction scales the fraction resource by the screen height in pixels, so both bounds
        // follow the metrics passed in rather than the current configuration.
        final float minHeight = mContext.getResources().getFraction(R.fraction.kbd_min_height,
                metrics.heightPixels, metrics.heightPixels);
        final float maxHeight = mContext.getResources().getFraction(R.fraction.kbd_max_height,
                metrics.heightPixels, metrics.heightPixels);
        // mKeyboardHeightPercent picks a point between the two bounds through MathUtils.lerp, and
        // the float result is truncated to whole pixels.
        return (int) MathUtils.lerp(minHeight, maxHeight, mKeyboardHeightPercent);
    }

    /* Returns an absolute pixel size to a key char button into the keyboard */
    public int getCharKeyFontSize() {
        // These bounds are pixel sizes that already follow screen density; only the placement
        // between them depends on the user's settings.
        final int minFontSize = mContext.getResources().getDimensionPixelSize(R.dimen.kbd_char_key_min_font_size);
        final int maxFontSize = mContext.getResources().getDimensionPixelSize(R.dimen.kbd_char_key_max_font_size);
        // The factor is the font size fraction times the keyboard size fraction, e.g. 0.5 × 0.8 =
        // 0.4, so a smaller keyboard also shrinks text; with both in 0 to 1 the factor stays in
        // that range.
        return MathUtils.lerp(minFontSize, maxFontSize, mFontSizePercent * mKeyboardHeightPercent);
    }

    /* Returns an absolute pixel size to a key Hint */
    public int getHintFontSize() {
        // Half of the char key size, truncated toward zero: a 27 px key font gives 13 px hints.
        return (int) (getCharKeyFontSize() * 0.5f);
    }

    /* Returns an absolute pixel size to a key char label button into the keyboard */
    public int getLabelKeyFontSize() {
        // Uses the same combined factor as getCharKeyFontSize, applied to the label key bounds.
        final int minFontSize = mContext.getResources().getDimensionPixelSize(R.dimen.kbd_label_key_min_font_size);
        final int maxFontSize = mContext.getResources().getDimensionPixelSize(R.dimen.kbd_label_key_max_font_size);
        return MathUtils.lerp(minFontSize, maxFontSize, mFontSizePercent * mKeyboardHeightPercent);
    }

    /* Returns an absolute pixel size to a key key preview text */
    public int getKeyPreviewFontSize() {
        // Same combined factor again, applied to the key preview bounds, so all three font sizes
        // move together when either fraction changes.
        final int minFontSize = mContext.getResources().getDimensionPixelSize(R.dimen.kbd_preview_min_font_size);
        final int maxFontSize = mContext.getResources().getDimensionPixelSize(R.dimen.kbd_preview_max_font_size);
        return MathUtils.lerp(minFontSize, maxFontSize, mFontSizePercent * mKeyboardHeightPercent);
    }

    /**
     * Caches the theme, stores it serialized under the current theme key and notifies listeners
     * directly; when the stored string changes, the write also reaches the change listener, which
     * reloads the field from storage and notifies again.
     */
    public void saveAppliedTheme(InstalledThemeDescription t) {
        t.equals(mSelectedTheme);
        mSelectedTheme = t;
        String keyName = mContext.getResources().getString(R.string.pref_key_current_theme);
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString(keyName, RedrawUtils.objectToString(t));
        editor.apply();
        notifyListeners(R.string.pref_key_current_theme);
    }

    /**
     * Returns true once more than updateTimeMs milliseconds have passed since
     * updateLastUpdateDialogShowTime last ran. Example: stored 1,000,000, now 1,500,000 and
     * updateTimeMs 600,000 give an elapsed 500,000, so false. A stored 0 returns true straight
     * away.
     */
    public boolean shouldShowUpdateDialog(long updateTimeMs) {
        long lastTime = mPrefs.getLong(KEY_LAST_UPDATE_DIALOG_SHOW_TIME, -1);
        if (lastTime == 0) {
            return true;
        }
        long now = System.currentTimeMillis();
        // With the -1 default, elapsed is the current epoch time plus 1, so any smaller interval
        // shows the dialog.
        long elapsed = now - lastTime;
        if (elapsed > updateTimeMs) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Records the current time, which resets the interval that shouldShowUpdateDialog measures.
     */
    public void updateLastUpdateDialogShowTime() {
        long lastTime = System.currentTimeMillis();
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putLong(KEY_LAST_UPDATE_DIALOG_SHOW_TIME, lastTime).apply();

    }

    /**
     * Reads storage only while the cache is null; a stored object of any other type leaves the
     * result null, and a ClassCastException during reading also resets it to null.
     */
    public InstalledThemeDescription getAppliedTheme() {
        if (mSelectedTheme == null)
            try {
                String serialized = mPrefs.getString(
                        mContext.getResources().getString(R.string.pref_key_current_theme),
                        null);
                if (serialized != null) {
                    Object o = RedrawUtils.stringToObject(serialized);
                    //Ensure the parsed object is of type InstalledThemeDescription
                    if (o instanceof InstalledThemeDescription) {
                        mSelectedTheme = (InstalledThemeDescription) o;
                    }
                }
            } catch (ClassCastException ignored) {
                mSelectedTheme = null;
            }
        return mSelectedTheme;
    }

    /**
     * Claims at most one period, the largest given: lifetime beats 90 days, which beats 30 days.
     * Example: (5, 3, 0) calls claim90Days(3) and ignores the 5; all values 0 or less claim
     * nothing.
     */
    public void updateCurrentTranslateOption(long model1, long model2, long model3) {
        if (mCurrentTranslateOption == null)
            updateCurrentTranslateOption(new TranslateOptionModel());

        if (model3 > 0)
            mCurrentTranslateOption.claimLifetime(model3);
        else if (model2 > 0)
            mCurrentTranslateOption.claim90Days(model2);
        else if (model1 > 0)
            mCurrentTranslateOption.claim30Days(model1);

        // Stores the option back whether or not a claim was made.
        setCurrrentTranslateOption(mCurrentTranslateOption);
    }

    /**
     * Sets the cache and storage together; the translate option key is not in sKeys, so listeners
     * are not told about this write.
     */
    public void setCurrrentTranslateOption(TranslateOptionModel option) {
        updateCurrentTranslateOption(option);

        String keyName = mContext.getResources().getString(R.string.pref_key_translate_option);
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString(keyName, RedrawUtils.objectToString(option));
        editor.apply();
    }

    /**
     * Returns the cache when set; otherwise deserializes the stored option, and returns null when
     * nothing is stored or the stored object has another type.
     */
    public TranslateOptionModel getCurrentTranslateOptionFromPrefs() {
        if (mCurrentTranslateOption == null)
            try {
                String keyName = mPrefs.getString(
                        mContext.getResources().getString(R.string.pref_key_translate_option),
                        null);
                if (keyName != null) {
                    Object o = RedrawUtils.stringToObject(keyName);
                    //Ensure the parsed object is of type TranslateOptionModel
                    if (o instanceof TranslateOptionModel) {
                        updateCurrentTranslateOption((TranslateOptionModel) o);
                    }
                }
            } catch (ClassCastException ignored) {
                updateCurrentTranslateOption(null);
            }
        return mCurrentTranslateOption;
    }

    /**
     * Only assigns the field; the stored copy changes solely through setCurrrentTranslateOption.
     */
    private void updateCurrentTranslateOption(TranslateOptionModel option) {
        mCurrentTranslateOption = option;
    }

    /**
     * Linear scan of sKeys comparing each resource string with the changed key; returns 0 for any
     * key not listed, which loadPreference treats as a key to ignore.
     */
    private int getKeyResFromString(String keyName) {
        for (final int key : sKeys) {
            if (keyName.equals(mContext.getResources().getString(key))) {
                return key;
            }
        }
        return 0;
    }

    /**
     * Passes the string resource ID rather than the key text, so listeners compare against
     * R.string values.
     */
    private void notifyListeners(int keyRes) {
        for (final Listener listener : mListeners) {
            listener.onPreferenceChanged(keyRes);
        }
    }

    /**
     * Order matters here: computeLanguagesForTranslate needs mSelectedFromLang and
     * mSelectedToLang, which are loaded a few lines above it.
     */
    private void loadPreferences() {
        // Loads every mirrored key first, each through the same loadPreference path that the
        // change listener uses later.
        for (final int key : sKeys) {
            loadPreference(key);
        }
        mGoogleGamesName = getGoogleGamesNameFromPrefs();
        mFirstRun = getFirstRunFromPrefs();
        mSecondRun = getSecondRunFromPrefs();
        mFirstDownloadedTheme = getFirstDownloadedThemeFromPrefs();
        mShowedTestKeyboard = getShowedKbFromPrefs();
        mLanguagesList = getLanguagesFromPrefs();
        mLanguagesWithDicDownloaded = getLanguagesDownloadedFromPrefs();
        mLanguagesSelected = getLanguagesSelectedFromPrefs();
        mAchievementsList = getAchievementsFromPrefs();
        mNrWordsTyped = getWordsTypedFromPrefs();
        mNrWordsSwiped = getWordsSwipedFromPrefs();
        mNrWordsTranslated = getWordsTranslatedFromPrefs();
        mFirstVisitDate = getFirstVisitDateFromPrefs();
        mLastVisitDate = getLastVisitDateFromPrefs();
        mTranslateTimerDate = getTranslateTimerDateFromPrefs();
        mNrVisits = getNrVisitsFromPrefs();
        mNrThemesBought = getThemesBoughtFromPrefs();
        mCurrentCoins = getCoinsFromPrefs();
        mCoinsFromAchievements = getCoinsAchievementsFromPrefs();
        mCoinsFromThemes = getCoinsThemesFromPrefs();
        mCoinsFromStickers = getCoinsStickersFromPrefs();
        mRewardsList = getRewardsFromPrefs();
        mPurchasedItems = getPurchasedItemsFromPrefs();
        mTimeDifference = getTimeDifferenceFromPrefs();
        mSelectedFromLang = getSelectedFromLangFromPrefs();
        mSelectedToLang = getSelectedToLangFromPrefs();
        mGoogleAccountName = getCurrentGoogleAccountNameFromPrefs();
        mAccessToken = getAccessTokenFromPrefs();
        mAutoStartSignInFlow = getAutoStartSignInFromPrefs();
        mNeedToSignOutUser = getNeedToSignOutFromPrefs();
        mNeedToUpdateCoins = getNeetToUpdateCoinsFromPrefs();
        mSelectedLang = getSelectedLangFromPrefs();
        // The inner call already sets mCurrentTranslateOption when it finds a stored option; the
        // outer call assigns the same result again.
        updateCurrentTranslateOption(getCurrentTranslateOptionFromPrefs());
        computeLanguagesForTranslate();
        mDailyCoinsOptions = getDailyCoinsOptionsPrefs();
        mAdsDisabled = getAdsOptionFromPrefs();
        mShowIncognitoPopup = getShowIncognitoPopupFromPrefs();
        mShowOneHanded = getShowOneHandedFromPrefs();
    }

    public boolean getShowThemesTabNotification() {
        return mShowThemesTabNotification;
    }

    /**
     * Writes storage only; the themes tab key is in sKeys, so the change listener updates
     * mShowThemesTabNotification and notifies listeners.
     */
    public void setShowThemesTabNotification(boolean shouldShow) {
        mPrefs.edit()
                .putBoolean(
                        mContext.getString(R.string.pref_key_show_themes_tab_notification),
                        shouldShow)
                .apply();
    }

    /**
     * This setter and the next two write storage only; their keys are in sKeys, so the fields
     * change when the change listener reloads them.
     */
    public void setWordPredictionEnabled(boolean state) {
        String keyName = mContext.getResources().getString(R.string.pref_key_predictions);
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putBoolean(keyName, state).apply();
    }

    public void setEmojiPredictionEnabled(boolean state) {
        String keyName = mContext.getResources().getString(R.string.pref_key_emoji_prediction);
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putBoolean(keyName, state).apply();
    }

    public void setAutoCorrectionEnabled(boolean state) {
        String keyName = mContext.getResources().getString(R.string.pref_key_auto_correct);
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putBoolean(keyName, state).apply();
    }

    /**
     * Defaults to true, so a fresh install with nothing stored reports a first run.
     */
    public boolean getFirstRunFromPrefs() {
        String keyName = mContext.getResources().getString(R.string.pref_key_first_run);
        return mPrefs.getBoolean(keyName, true);
    }

    public boolean getSecondRunFromPrefs() {
        String keyName = mContext.getResources().getString(R.string.pref_key_second_run);
        return mPrefs.getBoolean(keyName, false);
    }

    public boolean getFirstDownloadedThemeFromPrefs() {
        String keyName = mContext.getResources().getString(R.string.pref_key_first_downloaded_theme);
        return mPrefs.getBoolean(keyName, true);
    }

    public boolean getShowedKbFromPrefs() {
        String keyName = mContext.getResources().getString(R.string.pref_key_showed_test_kb);
        return mPrefs.getBoolean(keyName, false);
    }

    public boolean getAdsOptionFromPrefs() {
        String keyName = mContext.getResources().getString(R.string.pref_key_no_ads);
        return mPrefs.getBoolean(keyName, false);
    }

    public boolean getShowIncognitoPopupFromPrefs() {
        String keyName = mContext.getResources().getString(R.string.pref_key_show_incognito_popup);
        return mPrefs.getBoolean(keyName, true);
    }

    /**
     * True for any stored one-handed mode other than 3; 3 is also the value used when nothing is
     * stored.
     */
    public boolean getShowOneHandedFromPrefs() {
        return getOneHandedPref() != 3;
    }

    /**
     * On tablet resources the preview is always off, and the field is set to false as well; a
     * later reload of the preview key can set it back.
     */
    public boolean isKeyPreviewEnabled() {
        if (mContext.getResources().getBoolean(R.bool.is_tablet_device))
            return mKeyPreviewEnabled = false;
        return mKeyPreviewEnabled;
    }

    public boolean isWordPredictionsEnabled() {
        return mWordPredictionsEnabled;
    }

    public boolean isEmojiPredictionEnabled() {
        return mEmojiPredictionEnabled;
    }

    public boolean isAutoCorrectEnabled() {
        return mAutoCorrectEnabled;
    }

    public boolean isAutoCapitalizeEnabled() {
        return mAutoCapitalizeEnabled;
    }

    public boolean isVoiceEnabled() {
        return mVoiceEnabled;
    }

    public boolean isDoubleSpacePeriodEnabled() {
        return mDoubleSpacePeriodEnabled;
    }

    public boolean isNumbersRowEnabled() {
        return mNumbersRowEnabled;
    }

    public boolean isArrowsEnabled() {
        return mArrowsEnabled;
    }

    public boolean isSymbolsHintsEnabled() {
        return mSymbolsHintsEnabled;
    }

    public boolean isSwipeEnabled() {
        return mSwipeEnabled;
    }

    public boolean isEncryptionEnabled() {
        return mEncryptionEnabled;
    }

    public boolean isDecryptionMode() {
        return mDecryptionMode;
    }

    public boolean isSpaceAfterCommaEnabled() {
        return mSpaceAfterCommaEnabled;
    }

    /**
     * Writes storage only; the swipe field is updated through the change listener because the key
     * is in sKeys.
     */
    public void setSwipeEnabled(boolean enabled) {
        String keyName = mContext.getResources().getString(R.string.pref_key_swipe);
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putBoolean(keyName, enabled).apply();
    }

    /**
     * Sets the field at once as well, so height calculations see the change before the change
     * listener reloads the same value.
     */
    public void setNumbersRowEnabled(boolean enable) {
        mNumbersRowEnabled = enable;
        String key = mContext.getResources().getString(R.string.pref_key_numbers_row);
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putBoolean(key, enable).apply();
    }

    public void setArrowsLineEnabled(boolean enable) {
        mArrowsEnabled = enable;
        String key = mContext.getResources().getString(R.string.pref_key_arrows);
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putBoolean(key, enable).apply();
    }

    public void setEncryptionEnabled(boolean enable) {
        mEncryptionEnabled = enable;
        String key = mContext.getResources().getString(R.string.pref_key_encryption_on);
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putBoolean(key, enable).apply();
    }

    public void setDecryptionMode(boolean enable) {
        mDecryptionMode = enable;
        String key = mContext.getResources().getString(R.string.pref_key_decryption_mode);
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putBoolean(key, enable).apply();
    }

    public boolean isFirstRun() {
        return mFirstRun;
    }

    public boolean isSecondRun() {
        return mSecondRun;
    }

    public boolean isFirstDownloadedTheme() {
        return mFirstDownloadedTheme;
    }

    public void setFirstRun(boolean isFirstRun) {
        mFirstRun = isFirstRun;
        String key = mContext.getResources().getString(R.string.pref_key_first_run);
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putBoolean(key, mFirstRun).apply();
    }

    public void setSecondRun(boolean isSecondRun) {
        mSecondRun = isSecondRun;
        String key = mContext.getResources().getString(R.string.pref_key_second_run);
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putBoolean(key, mSecondRun).apply();
    }

    public void setFirstDownloadedTheme(boolean isFirst) {
        mFirstDownloadedTheme = isFirst;
        String key = mContext.getResources().getString(R.string.pref_key_first_downloaded_theme);
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putBoolean(key, mFirstDownloadedTheme).apply();
    }

    public boolean hasShowedTestKb() {
        return mShowedTestKeyboard;
    }

    public void setShowedTestKb(boolean showed) {
        mShowedTestKeyboard = showed;
        String key = mContext.getResources().getString(R.string.pref_key_showed_test_kb);
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putBoolean(key, showed).apply();
    }

    public boolean areAdsDisabled() {
        return mAdsDisabled;
    }

    public void setNoAdsValue(boolean value) {
        mAdsDisabled = value;
        String key = mContext.getResources().getString(R.string.pref_key_no_ads);
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putBoolean(key, mAdsDisabled).apply();
    }

    public boolean showIncognitoPopup() {
        return mShowIncognitoPopup;
    }

    public void setShowIncognitoPopup(boolean value) {
        mShowIncognitoPopup = value;
        String key = mContext.getResources().getString(R.string.pref_key_show_incognito_popup);
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putBoolean(key, mShowIncognitoPopup).apply();
    }

    public boolean isSoundEnabled() {
        return mSoundEnabled;
    }

    public float getSoundPercent() {
        return MathUtils.lerp(0.1f, 1f, mSoundPercent); /* lerp between min and max relative volumes */
    }

    /**
     * Returns a dynamic vibration time based on preferences
     *
     * @return the dynamic vibration time.
     */
    public int getVibrationDuration() {
        // Both bounds are integer resources converted to float so the lerp result can be truncated
        // to whole units at the end.
        final float minDuration = mContext.getResources().getInteger(R.integer.kbd_min_vibrate_duration);
        final float maxDuration = mContext.getResources().getInteger(R.integer.kbd_max_vibrate_duration);
        return (int) MathUtils.lerp(minDuration, maxDuration, mVibrationPercent);
    }

    public boolean isVibrationEnabled() {
        return mVibrationEnabled;
    }

    /**
     * Rejects values outside 0 to 1 with IllegalArgumentException; the field is then updated by
     * the change listener, since the keyboard size key is in sKeys.
     */
    public void setKeyboardSize(float percent) {
        if (percent < 0f || percent > 1f) {
            throw new IllegalArgumentException();
        }
        String key = mContext.getString(R.string.pref_key_keyboard_size);
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putFloat(key, percent).apply();
    }

    /**
     * Loads preference values into members.
     *
     * @param keyRes String resource ID of the preference key.
     */
    @SuppressWarnings("unchecked")
    private void loadPreference(int keyRes) {
        //Unspecified preference
        if (keyRes == 0) {
            return;
        }

        // The key text is needed because SharedPreferences is addressed by string, while callers
        // and listeners use the resource ID.
        final String key = mContext.getResources().getString(keyRes);

        // Keys in sKeys that have no case here, such as the theme name key, change no field. They
        // still fall through to the notification below.
        switch (keyRes) {
            case R.string.pref_key_preview_enabled:
                // Defaults to false when absent; isKeyPreviewEnabled may still override it on
                // tablets.
                mKeyPreviewEnabled = mPrefs.getBoolean(key, false);
                break;

            case R.string.pref_key_keyboard_size:
                // Both size fractions default to 0 when absent, which puts heights and fonts at
                // their minimum bounds.
                mKeyboardHeightPercent = mPrefs.getFloat(key, 0f);
                break;
            case R.string.pref_key_font_size:
                mFontSizePercent = mPrefs.getFloat(key, 0f);
                break;

            // Same decoding as getAppliedTheme; an unexpected stored type leaves the previous
            // theme in place, while a ClassCastException clears it.
            case R.string.pref_key_current_theme:
                try {
                    String serialized = mPrefs.getString(key, null);
                    if (serialized != null) {
                        Object o = RedrawUtils.stringToObject(serialized);
                        if (o instanceof InstalledThemeDescription) {
                            mSelectedTheme = (InstalledThemeDescription) o;
                        }
                    }
                } catch (ClassCastException ignored) {
                    mSelectedTheme = null;
                }
                break;
            case R.string.pref_key_sound_enabled:
                // The default comes from a boolean resource rather than a literal, so it can
                // differ between resource configurations.
                mSoundEnabled = mPrefs.getBoolean(
                        key,
                        mContext.getResources().getBoolean(R.bool.pref_default_sound_enabled)
                );
                break;
            case R.string.pref_key_sound:
                mSoundPercent = mPrefs.getFloat(key, 0f);
                break;
            case R.string.pref_key_vibration_enabled:
                mVibrationEnabled = mPrefs.getBoolean(
                        key,
                        mContext.getResources().getBoolean(R.bool.pref_default_vibration_enabled)
                );
                break;
            case R.string.pref_key_vibration:
                mVibrationPercent = mPrefs.getFloat(key, 0f);
                break;
            case R.string.pref_key_predictions:
                mWordPredictionsEnabled = mPrefs.getBoolean(key, false);
                break;
            case R.string.pref_key_emoji_prediction:
                mEmojiPredictionEnabled = mPrefs.getBoolean(key, false);
                break;
            case R.string.pref_key_auto_correct:
                mAutoCorrectEnabled = mPrefs.getBoolean(key, false);
                break;
            case R.string.pref_key_auto_capitalize:
                mAutoCapitalizeEnabled = mPrefs.getBoolean(key, false);
                break;
            case R.string.pref_key_voice:
                mVoiceEnabled = mPrefs.getBoolean(key, false);
                break;
            case R.string.pref_key_double_space_period:
                mDoubleSpacePeriodEnabled = mPrefs.getBoolean(key, false);
                break;
            case R.string.pref_key_numbers_row:
                mNumbersRowEnabled = mPrefs.getBoolean(key, false);
                break;
            case R.string.pref_key_arrows:
                mArrowsEnabled = mPrefs.getBoolean(key, false);
                break;
            case R.string.pref_key_symbols_hints:
                mSymbolsHintsEnabled = mPrefs.getBoolean(key, false);
                break;
            case R.string.pref_key_swipe:
                mSwipeEnabled = mPrefs.getBoolean(key, false);
                break;
            case R.string.pref_key_encryption_on:
                mEncryptionEnabled = mPrefs.getBoolean(key, false);
                break;
            case R.string.pref_key_one_handed:
                // A stored int of 3, or no stored value, hides one-handed mode; any other value
                // shows it, matching getShowOneHandedFromPrefs.
                mShowOneHanded = mPrefs.getInt(key, 3) == 3 ? false : true;
                break;
            case R.string.pref_key_show_themes_tab_notification:
                mShowThemesTabNotification =
                        mPrefs.getBoolean(key, true);
                break;
            case R.string.pref_key_decryption_mode:
                mDecryptionMode = mPrefs.getBoolean(key, false);
                break;
            case R.string.pref_key_space_after_comma:
                // One of the few mirrored flags that defaults to true when absent.
                mSpaceAfterCommaEnabled = mPrefs.getBoolean(key, true);
                break;
            case R.string.pref_key_data_libs_init:
                mDataLibsInit = mPrefs.getBoolean(key, false);
                break;
            case R.string.pref_key_app_theme_applied:
                mAppThemeApplied = mPrefs.getBoolean(key, false);
                break;
        }
        // Runs for every non-zero key, including during construction when the listener list is
        // still empty.
        notifyListeners(keyRes);
    }

    /**
     * Loads the favorites set first if needed, so add below works on the cached set.
     */
    public void addFavorite(StoreItemInfo theme) {
        if (mFavoriteThemes == null)
            getFavorites();

        if (mFavoriteThemes.add(theme))
            try {
                // Re-reads the stored JSON rather than rebuilding it from the set, then appends
                // the new theme; a parse or JSON error is only printed, leaving the set updated
                // but storage unchanged.
                JSONArray json = new JSONArray(mPrefs.getString(
                        mContext.getResources().getString(R.string.pref_key_theme_favorites),
                        ""));
                json.put(theme.getJsonFromTheme());
                saveJSONToFavorites(json);
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    public void removeFavorite(StoreItemInfo theme) {
        if (mFavoriteThemes == null)
            getFavorites();

        // Storage is touched only when the set actually held the theme.
        if (mFavoriteThemes.remove(theme))
            try {
                // JSONArray.remove exists from API 19 on, so older systems take the rebuild branch
                // instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    JSONArray json = new JSONArray(mPrefs.getString(
                            mContext.getResources().getString(R.string.pref_key_theme_favorites),
                            ""));
                    // Finds the first stored entry whose "id" matches; entries without an id count
                    // as -1.
                    int index = -1;
                    for (int i = 0; i < json.length(); ++i)
                        if (json.getJSONObject(i).optInt("id", -1) == theme.id) {
                            index = i;
                            break;
                        }

                    // When no stored entry matches, storage stays as it is even though the set no
                    // longer holds the theme.
                    if (index == -1)
                        return;
                    if (json.remove(index) != null)
                        saveJSONToFavorites(json);
                } else {
                    // Rebuilds the whole array from the remaining set and overwrites storage with
                    // it.
                    JSONArray json = new JSONArray();
                    for (StoreItemInfo li: mFavoriteThemes)
                        json.put(li.getJsonFromTheme());

                    saveJSONToFavorites(json);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    /**
     * Built once and cached; a TreeSet orders and deduplicates through StoreItemInfo's comparison,
     * not through equals.
     */
    public Set<StoreItemInfo> getFavorites() {
        if (mFavoriteThemes == null) {
            mFavoriteThemes = new TreeSet<>();
            try {
                // With nothing stored, the empty-string default fails to parse, so the
                // JSONException path writes an empty array and the set stays empty; entries added
                // before a later bad element are kept.
                JSONArray json = new JSONArray(mPrefs.getString(
                        mContext.getResources().getString(R.string.pref_key_theme_favorites),
                        ""));
                for (int i = 0; i < json.length(); i++) {
                    JSONObject theme = json.getJSONObject(i);
                    mFavoriteThemes.add(StoreItemInfo.createNewItem(theme));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                saveJSONToFavorites(new JSONArray());
            }
        }

        return mFavoriteThemes;
    }

    /**
     * Linear search by id over the cached set; returns null when no favorite has that id.
     */
    public StoreItemInfo getFavoriteItemById(int itemId) {
        mFavoriteThemes = getFavorites();
        for (StoreItemInfo i : mFavoriteThemes)
            if (i.id == itemId)
                return i;

        return null;
    }

    private void saveJSONToFavorites(JSONArray json) {
        if (json == null)
            return;

        mPrefs.edit().putString(mContext.getResources().getString(R.string.pref_key_theme_favorites),
                json.toString()).apply();
    }

    /**
     * Returns null when nothing is stored or the stored object is not an ArrayList; element types
     * are not checked.
     */
    public ArrayList<Language> getLanguagesFromPrefs() {
        String serialized = mPrefs.getString(
                mContext.getResources().getString(R.string.pref_key_languages_list),
                null);
        if (serialized != null) {
            Object o = RedrawUtils.stringToObject(serialized);
            //Ensure the parsed object is a list
            if (o instanceof ArrayList) {
                return (ArrayList<Language>) o;
            }
        }
        return null;
    }

    public ArrayList<Language> getLanguagesDownloadedFromPrefs() {
        String serialized = mPrefs.getString(
                mContext.getResources().getString(R.string.pref_key_languages_downloaded),
                null);
        if (serialized != null) {
            Object o = RedrawUtils.stringToObject(serialized);
            //Ensure the parsed object is a list
            if (o instanceof ArrayList) {
                return (ArrayList<Language>) o;
            }
        }
        return null;
    }

    public ArrayList<AchievementModel> getAchievementsList() {
        if (mAchievementsList == null)
            mAchievementsList = getAchievementsFromPrefs();

        return mAchievementsList;
    }

    public ArrayList<AchievementModel> getAchievementsFromPrefs() {
        String serialized = mPrefs.getString(
                mContext.getResources().getString(R.string.pref_key_achievements_list),
                null);
        if (serialized != null) {
            Object o = RedrawUtils.stringToObject(serialized);
            //Ensure the parsed object is a list
            if (o instanceof ArrayList) {
                return (ArrayList<AchievementModel>) o;
            }
        }
        return null;
    }

    /**
     * A null list is ignored, which also makes updateAchievementList do nothing when no cache
     * exists.
     */
    public void setListOfAchievements(ArrayList<AchievementModel> list) {
        if (list == null)
            return;

        // First sync: copies the incoming list into a new cache instead of keeping the caller's
        // list.
        if (mAchievementsList == null) {
            mAchievementsList = new ArrayList<>();
            mAchievementsList.addAll(list);

            // Stores the incoming list and returns without marking achievements as synced.
            mPrefs.edit().putString(
                    mContext.getResources().getString(R.string.pref_key_achievements_list),
                    RedrawUtils.objectToString(list))
                    .apply();
            return;
        } else {
            // Later syncs merge: every cached entry equal to an incoming one takes its data
            // through update, and the loops compare all pairs.
            for (AchievementModel cached : mAchievementsList) {
                for (AchievementModel incoming : list) {
                    if (cached.equals(incoming)) {
                        cached.update(incoming);
                    }
                }
            }
        }

        //Add the ones we didn't have
        for (AchievementModel m : list)
            if (!mAchievementsList.contains(m))
                mAchievementsList.add(m);


        // Stores the merged cache, not the incoming list, so entries missing from the incoming
        // list are kept.
        mPrefs.edit().putString(
                mContext.getResources().getString(R.string.pref_key_achievements_list),
                RedrawUtils.objectToString(mAchievementsList))
                .apply();
        //after this call, we have the game api sync
        GoogleApiHelper.getInstance().setAchievementsSynced(true);
    }

    /**
     * Updates matching cached entries and stores the cache; new achievements are not added here,
     * and nothing happens while the cache is null.
     */
    public void updateAchievement(AchievementModel newAch) {
        if (mAchievementsList == null)
            return;

        for (AchievementModel cached : mAchievementsList) {
            if (cached.equals(newAch)) {
                cached.update(newAch);
            }
        }

        mPrefs.edit().putString(
                mContext.getResources().getString(R.string.pref_key_achievements_list),
                RedrawUtils.objectToString(mAchievementsList))
                .apply();
    }

    /**
     * Re-runs the merge with the cache against itself: each entry updates from itself, nothing is
     * appended, and the list is stored and marked synced.
     */
    public void updateAchievementList() {
        setListOfAchievements(mAchievementsList);
    }

    /**
     * Loads the cache on demand, then returns the first achievement whose id equals the given
     * name, or null.
     */
    public AchievementModel getAchievement(String googleName) {
        getAchievementsList();
        if (mAchievementsList == null)
            return null;

        for (AchievementModel achievement : mAchievementsList)
            if (achievement.getId().equals(googleName))
                return achievement;

        return null;
    }

    /**
     * Writes storage only; getLanguagesDownloaded keeps returning its cached list once that list
     * is non-null.
     */
    public void setListOfDwdLanguages(ArrayList<Language> list) {
        mPrefs.edit().putString(
                mContext.getResources().getString(R.string.pref_key_languages_downloaded),
                RedrawUtils.objectToString(list))
                .apply();
    }

    /**
     * The installed languages key is in sKeys, so this write notifies listeners through the change
     * listener, though loadPreference has no case that refreshes mLanguagesSelected.
     */
    public void setListOfSelectedLanguages(ArrayList<Language> list) {
        mPrefs.edit().putString(
                mContext.getResources().getString(R.string.pref_key_languages_installed),
                RedrawUtils.objectToString(list))
                .apply();
    }

    /**
     * Returns null when nothing is stored or the stored object is not a Language.
     */
    public Language getSelectedLangFromPrefs() {
        String serialized = mPrefs.getString(
                mContext.getResources().getString(R.string.pref_key_selected_lang),
                null);
        if (serialized != null) {
            Object o = RedrawUtils.stringToObject(serialized);
            //Ensure the parsed object is of type Language
            if (o instanceof Language) {
                return (Language) o;
            }
        }
        return null;
    }

    /**
     * Stores the language first, then caches it; no listener is notified for this key.
     */
    public void setSelectedLang(Language lang) {
        mPrefs.edit().putString(
                mContext.getResources().getString(R.string.pref_key_selected_lang),
                RedrawUtils.objectToString(lang)).apply();
        mSelectedLang = lang;
    }

    public Language getSelectedLang() {
        return mSelectedLang;
    }

    /**
     * getLanguagesSelected never leaves the list null, so contains below is always safe to call.
     */
    public void addSelectedLanguage(Language language) {
        if (mLanguagesSelected == null)
            getLanguagesSelected();

        // Membership uses Language.equals; the selected flag is set and the list is stored only
        // when the language is new.
        if (!mLanguagesSelected.contains(language)) {
            language.setSelected(true);
            mLanguagesSelected.add(language);
            setListOfSelectedLanguages(mLanguagesSelected);
        }
    }

    public void removeLanguageSelected(Language language) {
        if (mLanguagesSelected == null)
            getLanguagesSelected();

        // Removes by equals and stores the list only when something was removed.
        if (mLanguagesSelected.contains(language)) {
            mLanguagesSelected.remove(language);
            setListOfSelectedLanguages(mLanguagesSelected);
        }
    }

    public ArrayList<Language> getLanguagesSelectedFromPrefs() {
        String serialized = mPrefs.getString(
                mContext.getResources().getString(R.string.pref_key_languages_installed),
                null);
        if (serialized != null) {
            Object o = RedrawUtils.stringToObject(serialized);
            //Ensure the parsed object is a list
            if (o instanceof ArrayList) {
                return (ArrayList<Language>) o;
            }
        }
        return null;
    }

    public ArrayList<Language> getListOfLanguages() {
        if (mLanguagesList == null)
            mLanguagesList = getLanguagesFromPrefs();

        return mLanguagesList;
    }

    public void setListOfLanguages(ArrayList<Language> list) {
        mLanguagesList = list;
        mPrefs.edit().putString(
                mContext.getResources().getString(R.string.pref_key_languages_list),
                RedrawUtils.objectToString(list))
                .apply();
    }

    public ArrayList<Language> getLanguagesDownloaded() {
        if (mLanguagesWithDicDownloaded == null)
            mLanguagesWithDicDownloaded = getLanguagesDownloadedFromPrefs();
        return mLanguagesWithDicDownloaded;
    }

    /**
     * Reloads from storage when the cache is null or empty, so an empty selection is always
     * retried from storage.
     */
    public ArrayList<Language> getLanguagesSelected() {
        if (mLanguagesSelected == null || mLanguagesSelected.size() == 0)
            mLanguagesSelected = getLanguagesSelectedFromPrefs();

        // Falls back to a single English entry when storage also has nothing; this default is kept
        // in memory and stored only by a later add or remove.
        if (mLanguagesSelected == null || mLanguagesSelected.size() == 0) {
            mLanguagesSelected = new ArrayList<>();
            Language english = new Language(
                    "English (QWERTY)",
                    "English",
                    "en_US",
                    true,
                    false);
            mLanguagesSelected.add(english);
        }
        return mLanguagesSelected;
    }

    public int getWordsTypedFromPrefs() {
        int nr = mPrefs.getInt(
                mContext.getResources().getString(R.string.pref_key_nr_words_typed),
                0);
        return nr;
    }

    public int getNrWordsTyped() {
        return mNrWordsTyped;
    }

    /**
     * Counting stops at 200: once reached, calls change neither field nor storage.
     */
    public void addWordTyped() {
        if (mNrWordsTyped < 200) {
            mNrWordsTyped++;
            mPrefs.edit().putInt(
                    mContext.getResources().getString(R.string.pref_key_nr_words_typed),
                    mNrWordsTyped).apply();
        }
    }

    public void addWordSwiped() {
        // Same cap pattern with a limit of 10 swiped words.
        if (mNrWordsSwiped < 10) {
            mNrWordsSwiped++;
            mPrefs.edit().putInt(
                    mContext.getResources().getString(R.string.pref_key_nr_words_swiped),
                    mNrWordsSwiped).apply();
        }
    }

    public int getNrWordsSwiped() {
        return mNrWordsSwiped;
    }

    public int getWordsSwipedFromPrefs() {
        int nr = mPrefs.getInt(
                mContext.getResources().getString(R.string.pref_key_nr_words_swiped),
                0);
        return nr;
    }

    public int getWordsTranslatedFromPrefs() {
        int nr = mPrefs.getInt(
                mContext.getResources().getString(R.string.pref_key_nr_words_translated),
                0);
        return nr;
    }

    public int getNrWordsTranslated() {
        return mNrWordsTranslated;
    }

    /**
     * The limit is checked before adding, so the total can pass 150: 140 plus 20 stores 160, and
     * later calls are ignored.
     */
    public void addWordTranslated(int nr) {
        if (mNrWordsTranslated < 150) {
            mNrWordsTranslated += nr;
            mPrefs.edit().putInt(
                    mContext.getResources().getString(R.string.pref_key_nr_words_translated),
                    mNrWordsTranslated).apply();
        }
    }

    /**
     * Storage and field are updated together; the stored value is the time passed in, not the
     * current clock.
     */
    public void updateFirstVisitDate(long time) {
        String key = mContext.getResources().getString(R.string.pref_key_first_day_visit_time);
        mPrefs.edit().putLong(key, time).apply();
        mFirstVisitDate = time;
    }

    public long getFirstVisitDate() {
        return mFirstVisitDate;
    }

    public long getFirstVisitDateFromPrefs() {
        long date = mPrefs.getLong(
                mContext.getResources().getString(R.string.pref_key_first_day_visit_time),
                0);
        return date;
    }

    public void updateLastVisitDate(long time) {
        String key = mContext.getResources().getString(R.string.pref_key_last_day_visit_time);
        mPrefs.edit().putLong(key, time).apply();
        mLastVisitDate = time;
    }

    public long getLastVisitDate() {
        return mLastVisitDate;
    }

    /**
     * No cap: every call adds one visit and stores the new total.
     */
    public void incrementNrVisits() {
        mNrVisits++;
        String key = mContext.getResources().getString(R.string.pref_key_nr_visits);
        mPrefs.edit().putInt(key, mNrVisits).apply();
    }

    public int getNrVisits() {
        return mNrVisits;
    }

    public long getLastVisitDateFromPrefs() {
        long date = mPrefs.getLong(
                mContext.getResources().getString(R.string.pref_key_last_day_visit_time),
                0);
        return date;
    }

    public long getTranslateTimerDateFromPrefs() {
        long date = mPrefs.getLong(
                mContext.getResources().getString(R.string.pref_key_translate_timer_time),
                0);
        return date;
    }

    public int getNrVisitsFromPrefs() {
        int nr = mPrefs.getInt(
                mContext.getResources().getString(R.string.pref_key_nr_visits),
                0);
        return nr;
    }

    public int getThemesBoughtFromPrefs() {
        int nr = mPrefs.getInt(
                mContext.getResources().getString(R.string.pref_key_nr_themes_bought),
                0);
        return nr;
    }

    public int getNrThemesBought() {
        return mNrThemesBought;
    }

    /**
     * Adds any amount, including negative ones, and stores the new total.
     */
    public void addThemesBought(int nr) {
        mNrThemesBought += nr;
        mPrefs.edit().putInt(
                mContext.getResources().getString(R.string.pref_key_nr_themes_bought),
                mNrThemesBought).apply();
    }

    /**
     * 0 counts as not loaded, so while the stored date is 0 every call reads storage again.
     */
    public long getTimerTranslateDate() {
        if (mTranslateTimerDate == 0)
            mTranslateTimerDate = getTranslateTimerDateFromPrefs();

        return mTranslateTimerDate;
    }

    public void setTimerTranslateDate(long date) {
        mTranslateTimerDate = date;
        mPrefs.edit().putLong(
                mContext.getResources().getString(R.string.pref_key_translate_timer_time),
                date).apply();
    }

    /**
     * Not cached: each call reads storage, so the value is always the stored one.
     */
    public int getSignInCancellations() {
        String key = mContext.getResources().getString(R.string.pref_key_sign_in_cancellations);
        return mPrefs.getInt(key, 0);
    }

    public void resetSignInCancellations() {
        String key = mContext.getResources().getString(R.string.pref_key_sign_in_cancellations);
        mPrefs.edit().putInt(key, 0).apply();
    }

    /**
     * Reads, adds one and stores the result, returning the new count: a stored 2 becomes 3 and 3
     * is returned.
     */
    public int incrementSignInCancellations() {
        int current = getSignInCancellations();
        String key = mContext.getResources().getString(R.string.pref_key_sign_in_cancellations);
        mPrefs.edit().putInt(key, ++current).apply();
        return current;
    }

    public void setSignInCancellations(int nr) {
        String key = mContext.getResources().getString(R.string.pref_key_sign_in_cancellations);
        mPrefs.edit().putInt(key, nr).apply();
    }

    /**
     * Reads storage only while the cache is null; a stored non-list keeps it null.
     */
    public ArrayList<RewardModel> getRewardsList() {
        if (mRewardsList == null)
            mRewardsList = getRewardsFromPrefs();

        return mRewardsList;
    }

    public ArrayList<RewardModel> getRewardsFromPrefs() {
        String serialized = mPrefs.getString(
                mContext.getResources().getString(R.string.pref_key_rewards_list),
                null);
        if (serialized != null) {
            Object o = RedrawUtils.stringToObject(serialized);
            //Ensure the parsed object is a list
            if (o instanceof ArrayList) {
                return (ArrayList<RewardModel>) o;
            }
        }
        return null;
    }

    /**
     * Writes storage only; the cached list is not replaced.
     */
    public void setListOfRewards(ArrayList<RewardModel> list) {
        mPrefs.edit().putString(
                mContext.getResources().getString(R.string.pref_key_rewards_list),
                RedrawUtils.objectToString(list))
                .apply();
    }

    /**
     * Matches rewards by type and copies only the last used time, then stores the whole cached
     * list; with no cache nothing happens.
     */
    public void updateReward(RewardModel reward) {
        if (mRewardsList == null)
            return;

        for (RewardModel r : mRewardsList) {
            if (r.getType() == reward.getType()) {
                r.setLastTimeUsed(reward.getLastTimeUsed());
            }
        }
        setListOfRewards(mRewardsList);
    }

    /**
     * Zero or negative durations skip the claim, and the list is stored even when nothing was
     * claimed.
     */
    public void updateDailyCoinsOption(long weekly, long monthly) {
        if (mDailyCoinsOptions != null)
            for (DailyCoinsOptionModel day : mDailyCoinsOptions) {
                // type 1 is the weekly option, type 2 the monthly one
                if (day.getType() == 1) {
                    if (weekly > 0)
                        day.claimWeekly(weekly);
                } else if (day.getType() == 2) {
                    if (monthly > 0)
                        day.claimMonthly(monthly);
                }
            }
        setListOfDailyCoinsOptions(mDailyCoinsOptions);
    }

    public void setListOfDailyCoinsOptions(ArrayList<DailyCoinsOptionModel> dailyCoinsOptions) {
        mPrefs.edit().putString(
                mContext.getResources().getString(R.string.pref_key_daily_coins_options_list),
                RedrawUtils.objectToString(dailyCoinsOptions))
                .apply();
    }

    public ArrayList<DailyCoinsOptionModel> getDailyCoinsOptionsList() {
        if (mDailyCoinsOptions == null)
            mDailyCoinsOptions = getDailyCoinsOptionsPrefs();

        return mDailyCoinsOptions;
    }

    /**
     * Falls back to a new list of one type 1 and one type 2 option, which is not stored until
     * setListOfDailyCoinsOptions runs.
     */
    public ArrayList<DailyCoinsOptionModel> getDailyCoinsOptionsPrefs() {
        String keyName = mPrefs.getString(
                mContext.getResources().getString(R.string.pref_key_daily_coins_options_list),
                null);
        if (keyName != null) {
            Object o = RedrawUtils.stringToObject(keyName);
            //Ensure the parsed object is a list
            if (o instanceof ArrayList) {
                return (ArrayList<DailyCoinsOptionModel>) o;
            }
        }
        return new ArrayList<>(java.util.Arrays.asList(new DailyCoinsOptionModel(1), new DailyCoinsOptionModel(2)));
    }

    /**
     * Clears only the in-memory list; storage keeps the old items until the next
     * setListOfPurchasedItems.
     */
    public void resetPurchasedThemes() {
        mPurchasedItems.clear();
    }

    /**
     * Duplicates are skipped by equals, and the list is stored and announced only for new items.
     */
    public void addPurchasedItem(CashierManager.ItemCost item) {
        if (!mPurchasedItems.contains(item)){
            mPurchasedItems.add(item);
            setListOfPurchasedItems(mPurchasedItems);
        }
    }

    public ArrayList<CashierManager.ItemCost> getPurchasedItems() {

        if (mPurchasedItems == null)
            mPurchasedItems = getPurchasedItemsFromPrefs();

        return mPurchasedItems;
    }

    @SuppressWarnings("unchecked")
    private ArrayList<CashierManager.ItemCost> getPurchasedItemsFromPrefs() {
        String list = mPrefs.getString(
                mContext.getResources().getString(R.string.pref_key_purchased_items_list),
                null);
        if (list != null) {
            Object o = RedrawUtils.stringToObject(list);
            //Ensure the parsed object is a list
            if (o instanceof ArrayList) {
                return (ArrayList<CashierManager.ItemCost>) o;
            }
        }
        return new ArrayList<>();
    }

    /**
     * The purchased items key is not in sKeys, so the change listener would ignore it; listeners
     * are therefore notified directly here.
     */
    public void setListOfPurchasedItems(ArrayList<CashierManager.ItemCost> list) {
        mPrefs.edit().putString(
                mContext.getResources().getString(R.string.pref_key_purchased_items_list),
                RedrawUtils.objectToString(list))
                .apply();
        for (Listener l : mListeners) {
            l.onPreferenceChanged(R.string.pref_key_purchased_items_list);
        }
    }

    /**
     * Stores the raw balance; getTotalCoins applies the spent amounts on top of it.
     */
    public void updateCurrentCoins(int coins) {
        mCurrentCoins = coins;
        String key = mContext.getResources().getString(R.string.pref_key_current_coins);
        mPrefs.edit().putInt(key, mCurrentCoins).apply();
    }

    public int getCurrentCoins() {
        return mCurrentCoins;
    }

    public int getCoinsFromPrefs() {
        return mPrefs.getInt(
                mContext.getResources().getString(R.string.pref_key_current_coins),
                0);
    }

    public void updateCoinsFromAchievments(int coins) {
        mCoinsFromAchievements = coins;
        String key = mContext.getResources().getString(R.string.pref_key_achievements_coins);
        mPrefs.edit().putInt(key, mCoinsFromAchievements).apply();

    }

    public int getCoinsAchievementsFromPrefs() {
        return mPrefs.getInt(
                mContext.getResources().getString(R.string.pref_key_achievements_coins),
                0);
    }

    public void updateCoinsFromThemes(int coins) {
        mCoinsFromThemes = coins;
        String key = mContext.getResources().getString(R.string.pref_key_themes_coins);
        mPrefs.edit().putInt(key, mCoinsFromThemes).apply();
    }

    public int getCoinsThemesFromPrefs() {
        return mPrefs.getInt(
                mContext.getResources().getString(R.string.pref_key_themes_coins),
                0);
    }

    /**
     * Returns the coins recorded against themes, the amount getTotalCoins subtracts for themes.
     */
    public int getThemesCost() {
        return mCoinsFromThemes;
    }

    public void updateCoinsFromStickers(int coins) {
        mCoinsFromStickers = coins;
        String key = mContext.getResources().getString(R.string.pref_key_stickers_coins);
        mPrefs.edit().putInt(key, mCoinsFromStickers).apply();
    }

    public int getCoinsStickersFromPrefs() {
        return mPrefs.getInt(
                mContext.getResources().getString(R.string.pref_key_stickers_coins),
                0);
    }

    public int getTotalCoins() {
        return getTotalCoins(true);
    }

    /**
     * Example: 100 current plus 50 from achievements minus 120 for themes minus 60 for slots is
     * -30, which is clamped to 0.
     */
    public int getTotalCoins(boolean checkGoogleGames) {
        int total = mCurrentCoins + mCoinsFromAchievements - mCoinsFromThemes - mCoinsFromCustomSlots;
        if (total < 0) total = 0;

        // The helper receives gathered coins and spent coins as separate sums, not the clamped
        // total.
        if (checkGoogleGames) {
            GoogleApiHelper.getInstance().checkMoneyAchievements(
                    (mCurrentCoins + mCoinsFromAchievements), //Gathered coins
                    (mCoinsFromThemes + mCoinsFromCustomSlots)); //Spent coins
        }
        return total;
    }

    /**
     * Resets coin, purchase, achievement and theme count state in memory and storage, and marks
     * achievements as not synced.
     */
    public void clearUserData() {
        mCurrentCoins = 0;
        mCoinsFromThemes = 0;
        mCoinsFromAchievements = 0;
        mPurchasedItems = new ArrayList<>();
        mAchievementsList = null;
        mNrThemesBought = 0;
        GoogleApiHelper.getInstance().setAchievementsSynced(false);
        SharedPreferences.Editor edit = mPrefs.edit();
        edit.remove(mContext.getResources().getString(R.string.pref_key_purchased_items_list));
        edit.remove(mContext.getResources().getString(R.string.pref_key_achievements_list));
        edit.remove(mContext.getResources().getString(R.string.pref_key_current_coins));
        edit.remove(mContext.getResources().getString(R.string.pref_key_achievements_coins));
        edit.remove(mContext.getResources().getString(R.string.pref_key_themes_coins));
        edit.remove(mContext.getResources().getString(R.string.pref_key_nr_themes_bought));
        // Written synchronously with commit, unlike the other writes here; removed keys make the
        // getters fall back to their defaults of 0 or null.
        edit.commit();
    }

    /**
     * These three flags are read once during construction and changed later only through their
     * update methods.
     */
    public boolean getAutoStartSignInFromPrefs() {
        String key = mContext.getResources().getString(R.string.pref_key_auto_start_sign_in);
        return mPrefs.getBoolean(key, false);
    }

    public boolean getNeedToSignOutFromPrefs() {
        String key = mContext.getResources().getString(R.string.pref_key_should_sign_out);
        return mPrefs.getBoolean(key, false);
    }

    public boolean getNeetToUpdateCoinsFromPrefs() {
        String key = mContext.getResources().getString(R.string.pref_key_should_update_coins);
        return mPrefs.getBoolean(key, false);
    }

    public boolean shouldAutoStartSignIn() {
        return mAutoStartSignInFlow;
    }

    public boolean shouldSyncCoins() {
        return mNeedToUpdateCoins;
    }

    public boolean shouldSignOutUser() {
        return mNeedToSignOutUser;
    }

    public long getTimeDifferenceFromPrefs() {
        String key = mContext.getResources().getString(R.string.pref_key_time_difference);
        return mPrefs.getLong(key, 0);
    }

    public void updateStartAutoSignIn(boolean value) {
        mAutoStartSignInFlow = value;
        String key = mContext.getResources().getString(R.string.pref_key_auto_start_sign_in);
        mPrefs.edit().putBoolean(key, mAutoStartSignInFlow).apply();
    }

    public void updateNeedSignOut(boolean value) {
        mNeedToSignOutUser = value;
        String key = mContext.getResources().getString(R.string.pref_key_should_sign_out);
        mPrefs.edit().putBoolean(key, mNeedToSignOutUser).apply();
    }

    public void updateNeedUpdateUserCoins(boolean value) {
        mNeedToUpdateCoins = value;
        String key = mContext.getResources().getString(R.string.pref_key_should_update_coins);
        mPrefs.edit().putBoolean(key, mNeedToUpdateCoins).apply();
    }

    public long getTimeDifference() {
        return mTimeDifference;
    }

    /**
     * Field and storage are set together; the value is stored as given.
     */
    public void setTimeDifference(long timeDifference) {
        mTimeDifference = timeDifference;
        String key = mContext.getResources().getString(R.string.pref_key_time_difference);
        mPrefs.edit().putLong(key, mTimeDifference).apply();
    }

    public String getGoogleGamesNameFromPrefs() {
        String key = mContext.getResources().getString(R.string.pref_key_current_google_games_name);
        return mPrefs.getString(key, null);
    }

    public void setCurrentGoogleGamesName(String name) {
        mGoogleGamesName = name;
        String key = mContext.getResources().getString(R.string.pref_key_current_google_games_name);
        mPrefs.edit().putString(key, name).apply();
    }

    public String getCurrentGoogleAccountNameFromPrefs() {
        String key = mContext.getResources().getString(R.string.pref_key_current_google_account_name);
        return mPrefs.getString(key, null);
    }

    public void setCurrentGoogleAccountName(String name) {
        mGoogleAccountName = name;
        String key = mContext.getResources().getString(R.string.pref_key_current_google_account_name);
        mPrefs.edit().putString(key, name).apply();
    }

    public String getSelectedToLangFromPrefs() {
        String key = mContext.getResources().getString(R.string.pref_key_translate_to_lang);
        // Defaults to the name "English", while the source language defaults to null, meaning none
        // selected.
        return mPrefs.getString(key, "English");
    }

    public String getSelectedFromLangFromPrefs() {
        String key = mContext.getResources().getString(R.string.pref_key_translate_from_lang);
        return mPrefs.getString(key, null);
    }

    public String getAccessTokenFromPrefs() {
        String key = mContext.getResources().getString(R.string.pref_key_google_access_token);
        return mPrefs.getString(key, null);
    }

    public String getGoogleAccountName() {
        return mGoogleAccountName;
    }

    public String getGoogleGamesName() {
        return mGoogleGamesName;
    }

    // get set commands TO
    public String getSelectedToLang() {
        return mSelectedToLang;
    }

    /**
     * Stores the name and then recomputes both language codes.
     */
    public void setSelectedToLang(String mSelectedToLang) {
        this.mSelectedToLang = mSelectedToLang;

        String key = mContext.getResources().getString(R.string.pref_key_translate_to_lang);
        mPrefs.edit().putString(key, mSelectedToLang).apply();
        computeLanguagesForTranslate();
    }

    // get set commands FROM
    public String getSelectedFromLang() {
        return mSelectedFromLang;
    }

    public void setSelectedFromLang(String mSelectedFromLang) {
        this.mSelectedFromLang = mSelectedFromLang;

        String key = mContext.getResources().getString(R.string.pref_key_translate_from_lang);
        mPrefs.edit().putString(key, mSelectedFromLang).apply();
        computeLanguagesForTranslate();
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public void setAccessToken(String mAccessToken) {
        this.mAccessToken = mAccessToken;

        String key = mContext.getResources().getString(R.string.pref_key_google_access_token);
        mPrefs.edit().putString(key, mAccessToken).apply();
    }

    /**
     * languages and codes are parallel arrays: the name at index i has its code at the same index.
     */
    public void computeLanguagesForTranslate() {
        int selectedFrom = -1;
        int selectedTo = -1;
        // Save code also
        mSelectedToLangCode = "en";

        String[] languages = mContext.getResources()
                .getStringArray(R.array.supported_languages);
        String[] codes = mContext.getResources()
                .getStringArray(R.array.supported_languages_codes);

        for (int i = 0; i < languages.length; i++) {
            if (languages[i].equals(mSelectedFromLang))
                selectedFrom = i;

            if (languages[i].equals(mSelectedToLang))
                selectedTo = i;

            // Stops once both names are found; otherwise the whole array is scanned.
            if (selectedTo != -1 && selectedFrom != -1)
                break;
        }

        // An unknown or null source name clears the source code to null.
        if (selectedFrom != -1)
            setSelectedFromLangCode(codes[selectedFrom]);
        else
            setSelectedFromLangCode(null);

        if (selectedTo != -1)
            setSelectedToLangCode(codes[selectedTo]);

    }

    public String getSelectedFromLangCode() {
        return mSelectedFromLangCode;
    }

    public void setSelectedFromLangCode(String mSelectedFromLangCode) {
        this.mSelectedFromLangCode = mSelectedFromLangCode;
    }

    public String getSelectedToLangCode() {
        return mSelectedToLangCode;
    }

    public void setSelectedToLangCode(String mSelectedToLangCode) {
        this.mSelectedToLangCode = mSelectedToLangCode;
    }

    /**
     * Reads storage only on the first call, then reuses the cached Integer.
     */
    public int getNumPurchasedSlots() {
        if (mSlotsCurrentlyPurchased == null) {
            String key = mContext.getResources().getString(R.string.pref_custom_keyboard_slots_count);
            mSlotsCurrentlyPurchased = mPrefs.getInt(key, 0);
        }

        // Recomputed on every call, so this getter also refreshes the coins that getTotalCoins
        // subtracts.
        mCoinsFromCustomSlots = CashierManager.getTotalCostForSlot(mSlotsCurrentlyPurchased);
        return mSlotsCurrentlyPurchased;
    }

    public void setNumPurchasedSlots(int slots) {
        mSlotsCurrentlyPurchased = slots;
        mCoinsFromCustomSlots = CashierManager.getTotalCostForSlot(mSlotsCurrentlyPurchased);
        String key = mContext.getResources().getString(R.string.pref_custom_keyboard_slots_count);
        mPrefs.edit().putInt(key, mSlotsCurrentlyPurchased).apply();
    }

    public String getCurrentFontName() {
        // Falls back to the default font's file name when nothing is stored.
        if (mSelectedFont == null) {
            String key = mContext.getResources().getString(R.string.pref_personalize_fonts);
            mSelectedFont = mPrefs.getString(key, FontDescription.DEFAULT.getFileName());
        }
        return mSelectedFont;
    }

    public void setCurrentFontName(FontDescription fontDescription) {
        mSelectedFont = fontDescription.getFileName();
        String key = mContext.getResources().getString(R.string.pref_personalize_fonts);
        mPrefs.edit().putString(key, mSelectedFont).apply();
    }

    public int getCurrentFontById() {
        // Storage is read while the cached id is still -1.
        if (mSelectedFontId == -1){
            String key = mContext.getResources().getString(R.string.pref_personalize_fonts_by_id);
            mSelectedFontId = mPrefs.getInt(key, -1);
        }
        return mSelectedFontId;
    }

    public void setCurrentFontById(int id) {
        mSelectedFontId = id;
        String key = mContext.getResources().getString(R.string.pref_personalize_fonts_by_id);
        mPrefs.edit().putInt(key, mSelectedFontId).apply();
    }

    public String getCurrentSoundName() {
        // Falls back to the default sound's path when nothing is stored.
        if (mSelectedSound == null) {
            String key = mContext.getResources().getString(R.string.pref_personalize_sounds);
            mSelectedSound = mPrefs.getString(key, SoundDescription.DEFAULT.getPath());
        }
        return mSelectedSound;
    }

    public void setCurrentSoundName(SoundDescription soundDescription) {
        mSelectedSound = soundDescription.getPath();
        String key = mContext.getResources().getString(R.string.pref_personalize_sounds);
        mPrefs.edit().putString(key, mSelectedSound).apply();
    }

    public int getCurrentSoundById() {
        if (mSelectedSoundId == -1){
            String key = mContext.getResources().getString(R.string.pref_personalize_sounds_by_id);
            mSelectedSoundId = mPrefs.getInt(key, -1);
        }
        return mSelectedSoundId;
    }

    public void setCurrentSoundById(int id) {
        mSelectedSoundId = id;
        String key = mContext.getResources().getString(R.string.pref_personalize_sounds_by_id);
        mPrefs.edit().putInt(key, mSelectedSoundId).apply();
    }

    /**
     * Writes storage only; the one-handed key is in sKeys, so mShowOneHanded is refreshed by the
     * change listener.
     */
    public void setOneHandedPref(int mode) {
        String keyName = mContext.getResources().getString(R.string.pref_key_one_handed);
        mPrefs.edit().putInt(keyName, mode).apply();
    }

    public int getOneHandedPref() {
        String keyName = mContext.getResources().getString(R.string.pref_key_one_handed);
        return mPrefs.getInt(keyName, 3);
    }

    /**
     * All three checks must pass: more than an hour since the last show, the repeat counter at 0
     * or at least 5, and the close flag still true.
     */
    public boolean isShowNativeOnType() {
        String keyName = mContext.getResources().getString(R.string.pref_key_native_ad);

        // With nothing stored the default 0 makes since equal to the current time, far above an
        // hour, so the first check passes.
        long since = System.currentTimeMillis() - mPrefs.getLong(keyName, 0);
        return (since == 0 || since > (60 * 60 * 1000))
                && isRepeatShowNativeOnType()
                && isShowNativeOnTypeClosed();
    }

    public boolean isShowMoreOptionsNotification() {
        String keyName = mContext.getResources().getString(R.string.pref_key_show_more_options_notification);

        long since = System.currentTimeMillis() - mPrefs.getLong(keyName, 0);
        // 12 × 60 × 60 × 1000 = 43,200,000 ms, which fits in an int; the day check below uses
        // 86,400,000.
        return (since == 0 || since > (12 * 60 * 60 * 1000)); // 12 hour
    }

    public boolean isShowDoctorNotification() {
        String keyName = mContext.getResources().getString(R.string.pref_key_show_doctor_notification);

        long since = System.currentTimeMillis() - mPrefs.getLong(keyName, 0);
        return (since == 0 || since > (24 * 60 * 60 * 1000)); // 1 day
    }

    public boolean isShowNativeOnTypeClosed() {
        String keyName = mContext.getResources().getString(R.string.pref_key_native_ad_close);
        // Defaults to true; setShowNativeOnTypeClosed is the only writer here and always stores
        // false.
        return mPrefs.getBoolean(keyName, true);
    }

    private boolean isRepeatShowNativeOnType() {
        String keyName = mContext.getResources().getString(R.string.pref_key_native_ad_repeat);

        long nrShown = mPrefs.getInt(keyName, 0);
        // A counter of 0 means never shown; after a show it restarts at 1 and must reach 5 before
        // showing again.
        return nrShown == 0 || nrShown >= 5;
    }

    /**
     * Records the show time and resets the counter to 1, so four setRepeatShowNativeOnType calls
     * (2, 3, 4, 5) are needed before isShowNativeOnType can pass again.
     */
    public void setShowNativeOnType() {
        String keyName = mContext.getResources().getString(R.string.pref_key_native_ad);
        String repeatKeyName = mContext.getResources().getString(R.string.pref_key_native_ad_repeat);
        mPrefs.edit().putLong(keyName, System.currentTimeMillis()).apply();
        // Each value is written through its own editor with its own apply.
        mPrefs.edit().putInt(repeatKeyName, 1).apply();
    }

    public void setShowMoreOptionsNotification() {
        String keyName = mContext.getResources().getString(R.string.pref_key_show_more_options_notification);
        mPrefs.edit().putLong(keyName, System.currentTimeMillis()).apply();
    }

    public void setShowDoctorNotification() {
        String keyName = mContext.getResources().getString(R.string.pref_key_show_doctor_notification);
        mPrefs.edit().putLong(keyName, System.currentTimeMillis()).apply();
    }

    public void setShowNativeOnTypeClosed() {
        String keyName = mContext.getResources().getString(R.string.pref_key_native_ad_close);
        // Once false, isShowNativeOnType returns false from then on, because nothing in this class
        // sets the flag back to true.
        mPrefs.edit().putBoolean(keyName, false).apply();
    }

    /**
     * Increments the stored counter by one; the count is read from storage each time, not cached.
     */
    public void setRepeatShowNativeOnType() {
        String keyName = mContext.getResources().getString(R.string.pref_key_native_ad_repeat);

        int nrShown = mPrefs.getInt(keyName, 0);
        mPrefs.edit().putInt(keyName, nrShown + 1).apply();
    }

    public boolean getDataLibsInit() {
        return mDataLibsInit;
    }

    public void setDataLibsInit(boolean mDataLibsInit) {
        // Field and storage are set together; the key is also in sKeys, so the change listener
        // reloads the same value.
        this.mDataLibsInit = mDataLibsInit;
        String keyString = mContext.getResources().getString(R.string.pref_key_data_libs_init);
        mPrefs.edit().putBoolean(keyString, mDataLibsInit).apply();
    }

    public boolean getEmailConsent() {
        // A stored outside-EU flag makes consent true whatever the consent key holds.
        if (getInstance().getUserOutsideEU())
            return true;

        String keyName = mContext.getResources().getString(R.string.pref_key_email_consent);
        return mPrefs.getBoolean(keyName, false);
    }

    public void setEmailConsent(boolean hasConsent) {

        String keyName = mContext.getResources().getString(R.string.pref_key_email_consent);
        mPrefs.edit().putBoolean(keyName, hasConsent).apply();
    }

    public boolean getUserOutsideEU() {
        String keyName = mContext.getResources().getString(R.string.pref_key_user_eu);
        return mPrefs.getBoolean(keyName, false);
    }

    /**
     * Can only set the flag to true; nothing here resets it.
     */
    public void setUserOutsideEU() {

        String keyName = mContext.getResources().getString(R.string.pref_key_user_eu);
        mPrefs.edit().putBoolean(keyName, true).apply();
    }

    public boolean getAppThemeApplied() {
        return mAppThemeApplied;
    }

    public void setAppThemeApplied(boolean mAppThemeApplied) {
        // The key is in sKeys, so this write also reaches listeners through the change listener.
        this.mAppThemeApplied = mAppThemeApplied;
        String key = mContext.getResources().getString(R.string.pref_key_app_theme_applied);
        mPrefs.edit().putBoolean(key, mAppThemeApplied).apply();
    }

    /**
     * Listener interface for changes to Redraw-specific default preference values.
     */
    public interface Listener {
        /**
         * Called when a preference has its value changed.
         *
         * @param keyStringRes the string ID of the preference key.
         */
        void onPreferenceChanged(int keyStringRes);
    }

    //Listens for values from default shared preferences and updates members appropriately.
    private class SharedPreferenceListener implements SharedPreferences.OnSharedPreferenceChangeListener {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Keys outside sKeys map to 0, which loadPreference ignores, so only mirrored keys
            // update fields and notify listeners.
            final int keyRes = getKeyResFromString(key);
            loadPreference(keyRes);
        }
    }
}
