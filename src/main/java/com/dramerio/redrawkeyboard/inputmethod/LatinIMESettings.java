/*
 * Supplies the keyboard engine's settings from RedrawPreferences. User options are read from the
 * preferences on every call, so no value is cached here, while features this keyboard doesn't
 * offer return fixed values. The constructor registers the object as a preferences listener, and
 * every change then triggers the base class's preference refresh.
 */
package com.dramerio.redrawkeyboard.inputmethod;

import androidx.annotation.NonNull;

import com.android.inputmethod.latin.settings.Settings;
import com.dramerio.redrawkeyboard.RedrawPreferences;

public class LatinIMESettings extends Settings implements RedrawPreferences.Listener {
    private final RedrawPreferences mRedrawPreferences;

    /**
     * The preferences object must not be null; registering here means every later change reaches
     * onPreferenceChanged.
     */
    public LatinIMESettings(@NonNull RedrawPreferences redrawPreferences) {
        mRedrawPreferences = redrawPreferences;
        redrawPreferences.addListener(this);
    }

    @Override
    public boolean areSuggestionsEnabled() {
        return mRedrawPreferences.isWordPredictionsEnabled();
    }

    @Override
    public boolean isAutoCapEnabled() {
        return mRedrawPreferences.isAutoCapitalizeEnabled();
    }

    @Override
    public boolean isAutoCorrectEnabled() {
        return mRedrawPreferences.isAutoCorrectEnabled();
    }

    @Override
    public boolean isGestureInputEnabled() {
        return mRedrawPreferences.isSwipeEnabled();
    }

    /**
     * Follows the swipe preference, so the trail is drawn exactly when gesture typing is on.
     */
    @Override
    public boolean isGestureTrailEnabled() {
        return isGestureInputEnabled();
    }

    @Override
    public boolean isKeyPreviewPopupEnabled() {
        return mRedrawPreferences.isKeyPreviewEnabled();
    }

    @Override
    public boolean isKeyVibrationEnabled() {
        return mRedrawPreferences.isVibrationEnabled();
    }

    @Override
    public boolean isKeypressSoundEnabled() {
        return mRedrawPreferences.isSoundEnabled();
    }

    @Override
    public boolean showVoiceInputKey() {
        return mRedrawPreferences.isVoiceEnabled();
    }

    @Override
    public boolean useDoubleSpacePeriod() {
        return mRedrawPreferences.isDoubleSpacePeriodEnabled();
    }

    @Override
    public int getKeypressVibrationDuration() {
        return mRedrawPreferences.getVibrationDuration();
    }

    /**
     * The preference value is passed through unchanged as the volume, without any scaling here.
     */
    @Override
    public float getKeypressSoundVolume() {
        return mRedrawPreferences.getSoundPercent();
    }

    @Override
    public boolean isNumbersRowEnabled() {
        return mRedrawPreferences.isNumbersRowEnabled();
    }

    @Override
    public boolean isSymbolsHintsEnabled() {
        return mRedrawPreferences.isSymbolsHintsEnabled();
    }

    @Override
    public boolean useSpaceAfterComma() {
        return mRedrawPreferences.isSpaceAfterCommaEnabled();
    }

    /**
     * Always on, whatever the word-predictions preference says.
     */
    @Override
    public boolean isBigramPredictionEnabled() {
        return true;
    }

    @Override
    public boolean showLanguageSwitchKey() {
        return false;
    }

    @Override
    public boolean showLxxSuggestionUi() {
        return false;
    }

    @Override
    public boolean isGestureFloatingPreviewTextEnabled() {
        return false;
    }

    @Override
    public boolean isSlidingKeyInputPreviewEnabled() {
        return false;
    }

    @Override
    public boolean useContactsDict() {
        return false;
    }

    @Override
    public boolean usePersonalizedDicts() {
        return false;
    }

    @Override
    public boolean blockPotentiallyOffensive() {
        return false;
    }

    @Override
    public boolean isSplitKeyboardEnabled() {
        return false;
    }

    /**
     * Fixed at zero regardless of preferences.
     */
    @Override
    public int getKeyPreviewPopupDismissDelay() {
        return 0;
    }

    @Override
    public boolean includesOtherImesInLanguageSwitchList() {
        return false;
    }

    /**
     * The key is ignored: any preference change triggers the same full refresh in the base class.
     */
    @Override
    public void onPreferenceChanged(int key) {
        super.onPreferencesChanged();
    }
}
