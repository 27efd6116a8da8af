/*
 * Holds one process-wide Settings and a cached SettingsValues snapshot built from its getters.
 * Every getter here returns a fixed default, and a subclass overrides them to answer from its own
 * store. The snapshot is built lazily on the first getCurrent and rebuilt only by
 * onPreferencesChanged, so a change in the store is not seen until that is called.
 */
package com.android.inputmethod.latin.settings;

/**
 * The keyboard's settings. The last one made is the one in use ({@link #getInstance()}); a
 * subclass answers each setting from its own store. {@link #getCurrent()} is a snapshot, renewed
 * by {@link #onPreferencesChanged()}.
 */
public class Settings {
    /**
     * Starts as a base instance, so getInstance never returns null, even before any other Settings
     * is made.
     */
    private static Settings sInstance = new Settings();

    private SettingsValues mSettingsValues;

    public Settings() {
        // Set as soon as the base constructor runs, before a subclass constructor body has
        // finished.
        sInstance = this;
    }

    public static Settings getInstance() {
        return sInstance;
    }

    public SettingsValues getCurrent() {
        // Built on first use; the same object is returned until onPreferencesChanged replaces it.
        if (mSettingsValues == null) {
            mSettingsValues = new SettingsValues(this);
        }
        return mSettingsValues;
    }

    public void onPreferencesChanged() {
        // Callers that kept the old snapshot keep its old values; they must call getCurrent again
        // to see the new ones.
        mSettingsValues = new SettingsValues(this);
    }

    public boolean areSuggestionsEnabled() {
        return true;
    }

    public boolean isAutoCapEnabled() {
        return true;
    }

    public boolean isAutoCorrectEnabled() {
        return false;
    }

    public boolean isGestureInputEnabled() {
        return false;
    }

    public boolean isGestureTrailEnabled() {
        return false;
    }

    public boolean isGestureFloatingPreviewTextEnabled() {
        return false;
    }

    public boolean isKeyPreviewPopupEnabled() {
        return true;
    }

    public int getKeyPreviewPopupDismissDelay() {
        return 70;
    }

    public boolean isKeyVibrationEnabled() {
        return false;
    }

    public int getKeypressVibrationDuration() {
        return 20;
    }

    public boolean isKeypressSoundEnabled() {
        return false;
    }

    public float getKeypressSoundVolume() {
        return 1.0f;
    }

    public boolean showVoiceInputKey() {
        return false;
    }

    public boolean useDoubleSpacePeriod() {
        return true;
    }

    public boolean useSpaceAfterComma() {
        return false;
    }

    public boolean isNumbersRowEnabled() {
        return false;
    }

    public boolean isSymbolsHintsEnabled() {
        return false;
    }

    public boolean isBigramPredictionEnabled() {
        return false;
    }

    public boolean showLanguageSwitchKey() {
        return false;
    }

    public boolean showLxxSuggestionUi() {
        return false;
    }

    public boolean isSlidingKeyInputPreviewEnabled() {
        return false;
    }

    public boolean useContactsDict() {
        return false;
    }

    public boolean usePersonalizedDicts() {
        return false;
    }

    public boolean blockPotentiallyOffensive() {
        return false;
    }

    public boolean isSplitKeyboardEnabled() {
        return false;
    }

    public boolean includesOtherImesInLanguageSwitchList() {
        return false;
    }
}
