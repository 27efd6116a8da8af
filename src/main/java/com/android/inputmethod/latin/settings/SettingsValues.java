/*
 * Copies the Settings getters into public final fields once, in the constructor, so readers get
 * one consistent set of values without calling back into Settings. Nothing here changes
 * afterwards; a new snapshot must be built to see new preferences.
 */
package com.android.inputmethod.latin.settings;

/**
 * A snapshot of the keyboard settings, taken from a {@link Settings} when it is made.
 */
public class SettingsValues {
    public final boolean mSuggestionsEnabled;
    public final boolean mAutoCap;
    public final boolean mAutoCorrectEnabled;
    public final boolean mGestureInputEnabled;
    public final boolean mGestureTrailEnabled;
    public final boolean mGestureFloatingPreviewTextEnabled;
    public final boolean mKeyPreviewPopupOn;
    public final int mKeyPreviewPopupDismissDelay;
    public final boolean mVibrateOn;
    public final int mKeypressVibrationDuration;
    public final boolean mSoundOn;
    public final float mKeypressSoundVolume;
    public final boolean mShowsVoiceInputKey;
    public final boolean mUseDoubleSpacePeriod;
    public final boolean mSpaceAfterComma;
    public final boolean mNumbersRowEnabled;
    public final boolean mSymbolsHintsEnabled;
    public final boolean mShowsLanguageSwitchKey;
    public final boolean mIsSplitKeyboardEnabled;

    /**
     * Reads each getter once; with the base Settings, for example, mUseDoubleSpacePeriod is true
     * and mSpaceAfterComma is false. Getters such as isBigramPredictionEnabled, useContactsDict or
     * blockPotentiallyOffensive are not copied, so their values come only from Settings itself.
     * Because every field is final, a fully built snapshot can be handed to another thread and
     * seen whole.
     */
    public SettingsValues(final Settings settings) {
        mSuggestionsEnabled = settings.areSuggestionsEnabled();
        mAutoCap = settings.isAutoCapEnabled();
        mAutoCorrectEnabled = settings.isAutoCorrectEnabled();
        mGestureInputEnabled = settings.isGestureInputEnabled();
        mGestureTrailEnabled = settings.isGestureTrailEnabled();
        mGestureFloatingPreviewTextEnabled = settings.isGestureFloatingPreviewTextEnabled();
        mKeyPreviewPopupOn = settings.isKeyPreviewPopupEnabled();
        mKeyPreviewPopupDismissDelay = settings.getKeyPreviewPopupDismissDelay();
        mVibrateOn = settings.isKeyVibrationEnabled();
        mKeypressVibrationDuration = settings.getKeypressVibrationDuration();
        mSoundOn = settings.isKeypressSoundEnabled();
        mKeypressSoundVolume = settings.getKeypressSoundVolume();
        mShowsVoiceInputKey = settings.showVoiceInputKey();
        mUseDoubleSpacePeriod = settings.useDoubleSpacePeriod();
        mSpaceAfterComma = settings.useSpaceAfterComma();
        mNumbersRowEnabled = settings.isNumbersRowEnabled();
        mSymbolsHintsEnabled = settings.isSymbolsHintsEnabled();
        mShowsLanguageSwitchKey = settings.showLanguageSwitchKey();
        mIsSplitKeyboardEnabled = settings.isSplitKeyboardEnabled();
    }
}
