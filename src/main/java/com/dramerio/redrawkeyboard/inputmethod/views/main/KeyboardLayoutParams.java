/*
 * Immutable holder (all fields final) for the inputs that pick a keyboard layout: editor info,
 * input-method subtype, a layout-set resource id and three flags for the voice key, the
 * language-switch key and a user-enabled split layout. Callers fill a Builder through its chained
 * setters in any order and call build(), which copies the builder's current values into a new
 * instance through the private constructor. The instance then only exposes getters. Builder fields
 * that are never set keep Java defaults, so an empty Builder builds null editor info and subtype,
 * a resource id of 0 and all flags false.
 */
package com.dramerio.redrawkeyboard.inputmethod.views.main;

import android.view.inputmethod.EditorInfo;

import com.android.inputmethod.latin.RichInputMethodSubtype;

public class KeyboardLayoutParams {

    private final EditorInfo mEditorInfo;
    private final RichInputMethodSubtype mSubtype;
    private final int mKeyboardLayoutSetResId;
    private final boolean mVoiceInputKeyEnabled;
    private final boolean mLanguageSwitchKeyEnabled;
    private final boolean mSplitLayoutEnabledByUser;

    /**
     * Private, so instances come only from Builder.build(). It stores the arguments as given, with
     * no null or zero checks.
     */
    private KeyboardLayoutParams(final EditorInfo editorInfo,
                                 final RichInputMethodSubtype subtype,
                                 final int keyboardLayoutSetResId,
                                 final boolean voiceInputKeyEnabled,
                                 final boolean languageSwitchKeyEnabled,
                                 final boolean splitLayoutEnabledByUser) {
        mEditorInfo = editorInfo;
        mSubtype = subtype;
        mKeyboardLayoutSetResId = keyboardLayoutSetResId;
        mVoiceInputKeyEnabled = voiceInputKeyEnabled;
        mLanguageSwitchKeyEnabled = languageSwitchKeyEnabled;
        mSplitLayoutEnabledByUser = splitLayoutEnabledByUser;
    }

    public EditorInfo getEditorInfo() {
        return mEditorInfo;
    }

    public RichInputMethodSubtype getSubtype() {
        return mSubtype;
    }

    public int getKeyboardLayoutSetResId() {
        return mKeyboardLayoutSetResId;
    }

    public boolean isVoiceInputKeyEnabled() {
        return mVoiceInputKeyEnabled;
    }

    public boolean isLanguageSwitchKeyEnabled() {
        return mLanguageSwitchKeyEnabled;
    }

    public boolean isSplitLayoutEnabledByUser() {
        return mSplitLayoutEnabledByUser;
    }

    /**
     * Reusable: each build() snapshots the current fields, so later setter calls on the same
     * Builder do not change instances already built.
     */
    public static class Builder {
        private EditorInfo mEditorInfo;
        private RichInputMethodSubtype mSubtype;
        private int mKeyboardLayoutSetResId;
        private boolean mVoiceInputKeyEnabled;
        private boolean mLanguageSwitchKeyEnabled;
        private boolean mSplitLayoutEnabledByUser;

        public KeyboardLayoutParams build() {
            return new KeyboardLayoutParams(mEditorInfo, mSubtype, mKeyboardLayoutSetResId,
                    mVoiceInputKeyEnabled, mLanguageSwitchKeyEnabled, mSplitLayoutEnabledByUser);
        }

        /**
         * Each setter overwrites the previous value and returns this so calls can chain; a
         * repeated call for the same field simply wins.
         */
        public Builder setEditorInfo(final EditorInfo editorInfo) {
            mEditorInfo = editorInfo;
            return this;
        }

        public Builder setSubtype(final RichInputMethodSubtype subtype) {
            mSubtype = subtype;
            return this;
        }

        public Builder setKeyboardLayoutSetResId(final int keyboardLayoutSetResId) {
            mKeyboardLayoutSetResId = keyboardLayoutSetResId;
            return this;
        }

        public Builder setVoiceInputKeyEnabled(final boolean voiceInputKeyEnabled) {
            mVoiceInputKeyEnabled = voiceInputKeyEnabled;
            return this;
        }

        public Builder setLanguageSwitchKeyEnabled(final boolean languageSwitchKeyEnabled) {
            mLanguageSwitchKeyEnabled = languageSwitchKeyEnabled;
            return this;
        }

        public Builder setSplitLayoutEnabledByUser(final boolean splitLayoutEnabledByUser) {
            mSplitLayoutEnabledByUser = splitLayoutEnabledByUser;
            return this;
        }
    }
}
