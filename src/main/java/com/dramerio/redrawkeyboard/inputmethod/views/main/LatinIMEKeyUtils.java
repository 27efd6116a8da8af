package com.dramerio.redrawkeyboard.inputmethod.views.main;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.android.inputmethod.keyboard.Key;
import com.android.inputmethod.keyboard.Keyboard;
import com.android.inputmethod.keyboard.KeyboardId;
import com.android.inputmethod.keyboard.internal.KeyboardIconsSet;
import com.android.inputmethod.latin.common.StringUtils;
import com.dramerio.redrawkeyboard.inputmethod.views.KeyboardTextSizes;
import com.dramerio.redrawkeyboard.themes.KeyboardThemeResources;

/**
 * Custom helper class for LatinIme
 */
public class LatinIMEKeyUtils {

    /**
     * Three distinct marker drawables to pass to selectBackgroundDrawable. The one returned tells
     * which background slot the key uses. Callers compare them by identity, so the colors
     * themselves do not matter.
     */
    private static final ColorDrawable RED = new ColorDrawable(Color.RED);
    private static final ColorDrawable GREEN = new ColorDrawable(Color.GREEN);
    private static final ColorDrawable BLUE = new ColorDrawable(Color.BLUE);

    /**
     * This will give me the correct key background based on the keys attributes
     *
     * @param key   The key the user pressed
     * @param theme Current keyboard theme
     * @param big   If the current theme is a big theme
     * @return Drawable representing the key's background
     */
    public static Drawable selectBackground(Key key, KeyboardThemeResources theme, boolean big) {
        KeyboardThemeResources.KeyBackgroundTheme keyBackgroundTheme = theme.keyBackground;

        Drawable normal = big ? keyBackgroundTheme.bigNormal : keyBackgroundTheme.normal;
        Drawable noPreview = big ? keyBackgroundTheme.bigNoPreview : keyBackgroundTheme.noPreview;
        Drawable space = big ? keyBackgroundTheme.bigSpace : keyBackgroundTheme.space;

        return key.selectBackgroundDrawable(normal, noPreview, space);
    }

    /**
     * This will give me the correct text size based on the keys attributes
     *
     * @param key   The key the user pressed
     * @param sizes All available text sizes for the keyboard
     * @return Text size based on the keyboard
     */
    public static float selectTextSize(Key key, KeyboardTextSizes sizes) {
        // One code point, such as "a" or an emoji made of a surrogate pair, gets the character
        // size. Longer labels such as "abc" or "Shift" get the label size.
        if (StringUtils.codePointCount(key.getLabel()) == 1) {
            return sizes.getCharTextSize();
        } else {
            return sizes.getLabelTextSize();
        }
    }

    /**
     * This will give me the correct text color based on the keys attributes
     *
     * @param key   The key the user pressed
     * @param theme Current keyboard theme
     * @param big   If the current theme is a big theme
     * @return Text color based on the keyboard and key
     */
    public static int selectTextColor(Key key, KeyboardThemeResources theme, boolean big) {

        ColorStateList color;

        // Space is checked first, so the space key keeps its own label color whether or not it
        // shows a preview.
        if (isSpaceKey(key)) {
            color = theme.keyLabel.space;
        } else if (hasPreview(key)) {
            color = big ? theme.keyLabel.bigNormal : theme.keyLabel.normal;
        } else {
            color = big ? theme.keyLabel.bigNoPreview : theme.keyLabel.noPreview;
        }

        // If no entry in the list matches the key's state, the list's default color is used.
        return color.getColorForState(getState(key), color.getDefaultColor());
    }

    public static Drawable selectIcon(Context context, Keyboard keyboard, Key key, KeyboardThemeResources theme) {

        final int iconId = key.getIconId();
        // The two shift icons are handled before the other icons. The plain shift icon always maps
        // to the default shift symbol.
        if (iconId == KeyboardIconsSet.getIconId("shift_key")) {
            return theme.shiftSymbol.def;
        }

        if (iconId == KeyboardIconsSet.getIconId("shift_key_shifted")) {
            // Element ids 3 and 4 are the shift-locked alphabet states
            if (keyboard.mId.mElementId == KeyboardId.ELEMENT_ALPHABET_SHIFT_LOCK_SHIFTED ||
                    keyboard.mId.mElementId == KeyboardId.ELEMENT_ALPHABET_SHIFT_LOCKED) {
                return theme.shiftSymbol.locked;
            } else {
                return theme.shiftSymbol.pressed;
            }
        }

        if (key.getIconId() == KeyboardIconsSet.getIconId("delete_key")) {
            return theme.deleteSymbol;
        } else if (isSpaceKey(key)) {
            return theme.spaceSymbol;
        } else if (key.getIconId() == KeyboardIconsSet.getIconId("done_key")) {
            return theme.actionSymbol.done;
        } else if (key.getIconId() == KeyboardIconsSet.getIconId("search_key")) {
            return theme.actionSymbol.search;
        } else if (key.getIconId() == KeyboardIconsSet.getIconId("go_key")) {
            return theme.actionSymbol.go;
        } else if (key.getIconId() == KeyboardIconsSet.getIconId("send_key")) {
            return theme.actionSymbol.send;
        } else if (key.getIconId() == KeyboardIconsSet.getIconId("next_key")) {
            return theme.actionSymbol.next;
        } else if (key.getIconId() == KeyboardIconsSet.getIconId("enter_key")) {
            return theme.actionSymbol.enter;
        } else if (key.getIconId() == KeyboardIconsSet.getIconId("emoji_action_key")) {
            return theme.emojiViewTextDrawable;
        }

        // Returns null for any icon id not listed above, so callers must handle a missing icon.
        return null;
    }

    /**
     * This will give me the correct hint color based on the keys attributes
     *
     * @param key   The key the user pressed
     * @param theme Current keyboard theme
     * @param big   If the current theme is a big theme
     * @return Hint color based on the keyboard and key
     */
    public static int selectHintColor(Key key, KeyboardThemeResources theme, boolean big) {
        // Hints use exactly the same color rules as the key label.
        return selectTextColor(key, theme, big);
    }

    /**
     * Reads the state of the marker drawable chosen for this key. The markers are static and
     * shared by all keys, so the array reflects that shared drawable at the moment of the call.
     */
    public static int[] getState(Key key) {
        return key.selectBackgroundDrawable(RED, GREEN, BLUE).getState();
    }

    public static boolean isSpaceKey(Key key) {
        return key.getIconId() == KeyboardIconsSet.getIconId("space_key") ||
                key.getIconId() == KeyboardIconsSet.getIconId("space_key_for_number_layout");
    }

    /**
     * GREEN is the no-preview slot. Any other choice means the key shows a preview.
     */
    private static boolean hasPreview(Key key) {
        return key.selectBackgroundDrawable(RED, GREEN, BLUE) != GREEN;
    }

}
