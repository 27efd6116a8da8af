/*
 * Holds one InputMethodSubtype, which may be null, and reads its locale and keyboard layout name.
 * When the subtype or the value is missing, the answers are English and null.
 */
package com.android.inputmethod.latin;

import android.view.inputmethod.InputMethodSubtype;

import java.util.Locale;

/**
 * An input method subtype with the keyboard-layout facts read from it.
 */
public class RichInputMethodSubtype {
    private final InputMethodSubtype mSubtype;

    public RichInputMethodSubtype(final InputMethodSubtype subtype) {
        mSubtype = subtype;
    }

    public InputMethodSubtype getRawSubtype() {
        return mSubtype;
    }

    public Locale getLocale() {
        final String locale = mSubtype == null ? null : mSubtype.getLocale();
        // An empty locale string counts as a missing one, so a subtype with no locale set also
        // gets English.
        return locale == null || locale.isEmpty() ? Locale.ENGLISH : new Locale(locale);
    }

    /** The layout name from the subtype's extra value (KeyboardLayoutSet=...), or null. */
    public String getKeyboardLayoutSetName() {
        if (mSubtype == null || !mSubtype.containsExtraValueKey("KeyboardLayoutSet")) {
            return null;
        }
        return mSubtype.getExtraValueOf("KeyboardLayoutSet");
    }
}
