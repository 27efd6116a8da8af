package com.dramerio.redrawkeyboard.themes;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import com.android.inputmethod.keyboard.TopBarUtils;
import com.dramerio.redrawkeyboard.R;

/**
 * Everything the keyboard views draw with, as loaded by a ThemeLoader.
 */
public class KeyboardThemeResources {
    /**
     * Colours of the keyboard menu. Loaders may leave it at these defaults.
     */
    public ColorPalette colorPalette = new ColorPalette();
    public Drawable keyboardBackground;
    public int swipeTrailColor;
    public Drawable emojiViewTextDrawable;
    public Drawable deleteSymbol;
    public Drawable spaceSymbol;
    public TopbarTheme topbar;
    public KeyPreviewTheme keyPreview;
    public ShiftSymbolTheme shiftSymbol;
    public MoreKeysTheme moreKeys;
    public KeyBackgroundTheme keyBackground;
    public KeyLabelTheme keyLabel;
    public ActionSymbolTheme actionSymbol;

    private Drawable mVoiceHintDrawable;

    /**
     * The small microphone drawn over the voice key, in the normal key label colour.
     */
    public Drawable getVoiceHintDrawable(Context context) {
        if (mVoiceHintDrawable == null) {
            mVoiceHintDrawable = TopBarUtils.applyFilterColorToIcon(
                    context.getDrawable(R.drawable.kbd_voice_hint).mutate(),
                    keyLabel.normal.getDefaultColor());
        }
        return mVoiceHintDrawable;
    }

    public static class ColorPalette {
        public int primary = 0xFF263238;
        public int accent = 0xFFFF6F00;
        public int textPrimary = 0xFFFFFFFF;
        public int textAccent = 0xFFFFFFFF;
        public int textCard = 0xFF212121;
        public int textBackground = 0xFF37474F;
        public int menuBackground = 0xFFECEFF1;
        public int card = 0xFFFFFFFF;
    }

    public static class TopbarTheme {
        public Drawable background;
        public int topbarTextColor;
        public int topbarFunctionsColor;
    }

    public static class KeyPreviewTheme {
        public Drawable background;
        public int labelColor;
    }

    public static class ShiftSymbolTheme {
        public Drawable def;
        public Drawable pressed;
        public Drawable locked;
    }

    public static class MoreKeysTheme {
        public Drawable background;
        public Drawable keyBackground;
        public ColorStateList keyLabelColor;
    }

    public static class KeyBackgroundTheme {
        public Drawable normal;
        public Drawable noPreview;
        public Drawable space;
        public Drawable bigNormal;
        public Drawable bigNoPreview;
        public Drawable bigSpace;
    }

    public static class KeyLabelTheme {
        public ColorStateList normal;
        public ColorStateList noPreview;
        public ColorStateList space;
        public ColorStateList bigNormal;
        public ColorStateList bigNoPreview;
    }

    public static class ActionSymbolTheme {
        public Drawable enter;
        public Drawable go;
        public Drawable search;
        public Drawable send;
        public Drawable next;
        public Drawable done;
    }
}
