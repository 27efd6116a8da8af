/*
 * Maps icon names to ids and back, where an id is just the name's index in one fixed list; the
 * class has no instances.
 */
package com.android.inputmethod.keyboard.internal;

/**
 * Icon ids by name. A key's icon is named in the keyboard XML (icon="shift_key"); the views pick
 * the drawable for the id from the keyboard theme.
 */
public final class KeyboardIconsSet {
    public static final int ICON_UNDEFINED = 0;

    /**
     * The order defines the ids: index 0 is undefined, which is why ICON_UNDEFINED is 0, and
     * inserting a name shifts every id after it.
     */
    private static final String[] NAMES = {
            "undefined",
            "shift_key",
            "shift_key_shifted",
            "delete_key",
            "settings_key",
            "space_key",
            "space_key_for_number_layout",
            "enter_key",
            "go_key",
            "search_key",
            "send_key",
            "next_key",
            "done_key",
            "shortcut_key",
            "emoji_action_key",
            "language_switch_key",
    };

    private KeyboardIconsSet() {
    }

    /** The id of the named icon, or ICON_UNDEFINED for an unknown or null name. */
    public static int getIconId(final String name) {
        // Linear search over the short list; the first equal name gives its index.
        for (int i = 0; i < NAMES.length; i++) {
            if (NAMES[i].equals(name)) {
                return i;
            }
        }
        return ICON_UNDEFINED;
    }

    public static String getIconName(final int iconId) {
        // Any id outside the list, negative ones included, gives the name undefined.
        return iconId >= 0 && iconId < NAMES.length ? NAMES[iconId] : NAMES[ICON_UNDEFINED];
    }
}
