/*
 * Gives each key press a sound and a vibration, following the current Settings values. onCreate
 * fetches the audio and vibrator system services. onStartInputView loads the chosen sound into the
 * pool whenever it differs from the one seen last. onPressKey then plays that sound, or, while the
 * default sound is chosen, an audio-manager click effect picked by key code. The pool is released
 * in onDestroy.
 */
package com.dramerio.redrawkeyboard.inputmethod.components;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;
import android.view.inputmethod.EditorInfo;

import com.android.inputmethod.latin.common.Constants;
import com.android.inputmethod.latin.settings.Settings;
import com.android.inputmethod.latin.settings.SettingsValues;
import com.dramerio.redrawkeyboard.inputmethod.RedrawInputMethodService;
import com.dramerio.redrawkeyboard.sounds.SoundDescription;
import com.dramerio.redrawkeyboard.sounds.SoundManager;

/**
 * Key-press sound and vibration, each when its setting is on: the sound chosen in SoundManager
 * (the default one through the audio manager's key-click effects) at the chosen volume, the
 * vibration for the chosen duration.
 */
public class AudioAndHapticFeedbackComponent extends RedrawKeyboardComponent {
    private AudioManager mAudioManager;
    private Vibrator mVibrator;
    /**
     * Built once with the builder's defaults and shared by loading and playing; it is released in
     * onDestroy.
     */
    private final SoundPool mSoundPool = new SoundPool.Builder().build();
    /**
     * Starts as the default, so the first onStartInputView loads nothing unless a non-default
     * sound is chosen.
     */
    private SoundDescription mSound = SoundDescription.DEFAULT;
    /**
     * Pool id of the custom sound; 0 while the default sound is in use, which sends onPressKey to
     * the audio manager instead.
     */
    private int mSoundId;

    public AudioAndHapticFeedbackComponent(final RedrawInputMethodService service) {
        super(service);
    }

    @Override
    public void onCreate() {
        mAudioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        mVibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
    }

    @Override
    public void onDestroy() {
        mSoundPool.release();
    }

    @Override
    public void onStartInputView(final EditorInfo editorInfo, final boolean restarting) {
        // The sound is loaded ahead of the key presses, when it was changed in the app.
        final SoundDescription sound = SoundManager.getInstance().getCurrentSound();
        if (!sound.equals(mSound)) {
            mSound = sound;
            // SoundPool.load returns the id at once with load priority 1, but the sound only plays
            // once the pool has finished decoding it.
            mSoundId = sound.isDefault() ? 0 : mSoundPool.load(sound.getPath(), 1);
        }
    }

    @Override
    public void onPressKey(final int primaryCode, final int repeatCount,
                           final boolean isSinglePointer) {
        // A held key that repeats gives feedback once, when it goes down.
        if (repeatCount > 0) {
            return;
        }
        final SettingsValues settingsValues = Settings.getInstance().getCurrent();
        if (settingsValues.mSoundOn && mSoundId != 0) {
            // Same volume on left and right, priority 1, no loop, normal rate.
            mSoundPool.play(mSoundId, settingsValues.mKeypressSoundVolume,
                    settingsValues.mKeypressSoundVolume, 1, 0, 1f);
        } else if (settingsValues.mSoundOn && mAudioManager != null) {
            mAudioManager.playSoundEffect(soundEffectFor(primaryCode),
                    settingsValues.mKeypressSoundVolume);
        }
        // Devices without a vibrator skip vibration even with the setting on.
        if (settingsValues.mVibrateOn && mVibrator != null && mVibrator.hasVibrator()) {
            mVibrator.vibrate(settingsValues.mKeypressVibrationDuration);
        }
    }

    /**
     * Delete, enter and space get their own click effects; every other code, letters included,
     * gets the standard one.
     */
    private static int soundEffectFor(final int code) {
        switch (code) {
            case Constants.CODE_DELETE:
                return AudioManager.FX_KEYPRESS_DELETE;
            case Constants.CODE_ENTER:
                return AudioManager.FX_KEYPRESS_RETURN;
            case Constants.CODE_SPACE:
                return AudioManager.FX_KEYPRESS_SPACEBAR;
            default:
                return AudioManager.FX_KEYPRESS_STANDARD;
        }
    }
}
