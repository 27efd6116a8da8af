/*
 * Builds keyboard theme resources from the user's custom scheme and offers that one custom theme
 * to the theme system. loadThemeResources takes the scheme currently selected in the
 * CustomThemeManager singleton and passes it to the static getThemeResourses. That method
 * configures the static KeyShapePainter, renders key shapes, wraps them in state lists and colour
 * lists, and picks a white or black symbol set. getInstalledThemes lists the custom theme only
 * when its preview image exists on disk.
 */
package com.dramerio.redrawkeyboard.themes.custom;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;

import com.android.inputmethod.keyboard.TopBarUtils;
import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.app.customkeyboard.CustomThemeScheme;
import com.dramerio.redrawkeyboard.app.customkeyboard.background.CustomBackground;
import com.dramerio.redrawkeyboard.app.customkeyboard.util.KeyShapePainter;
import com.dramerio.redrawkeyboard.themes.InstalledThemeDescription;
import com.dramerio.redrawkeyboard.themes.KeyboardThemeResources;
import com.dramerio.redrawkeyboard.themes.ThemeLoader;
import com.dramerio.redrawkeyboard.utils.Compat;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CustomThemeLoader extends ThemeLoader {

    /**
     * Kept for string lookup in getInstalledThemes and as the drawing context passed to
     * getThemeResourses.
     */
    private Context mContext;

    public CustomThemeLoader(Context context) {
        super(context);
        mContext = context;

    }

    /**
     * Order matters: the painter is loaded from the scheme first, shapes are rendered, and the
     * results are then assembled into a fresh KeyboardThemeResources. Both scheme and
     * scheme.background are dereferenced, so a null for either throws before anything is built.
     */
    public static KeyboardThemeResources getThemeResourses(Context context, CustomThemeScheme scheme) {
        CustomBackground background = scheme.background;
        // Each KeyShapePainter getter below draws from the scheme loaded here, so this call must
        // come before any of them.
        KeyShapePainter.update(scheme);

        // Transparency appears to persist in KeyShapePainter between calls, so it is set before
        // each getter. Resting letter and functional keys get the scheme's transparency; pressed,
        // more-keys and popup shapes are drawn with 0.
        KeyShapePainter.setTransparency(scheme.transparency);
        Drawable keyNormal = KeyShapePainter.getNormalDrawable(context);
        KeyShapePainter.setTransparency(0);
        Drawable keyPressed = KeyShapePainter.getPressedDrawable(context);
        KeyShapePainter.setTransparency(scheme.transparency);
        Drawable functionalKeyNormal = KeyShapePainter.getFunctionalDrawable(context);
        KeyShapePainter.setTransparency(0);
        Drawable functionalKeyPressed = KeyShapePainter.getPressedDrawable(context);
        KeyShapePainter.setTransparency(0);
        Drawable moreKeys = KeyShapePainter.getNormalDrawable(context);
        KeyShapePainter.setTransparency(0);
        Drawable moreKeysPressed = KeyShapePainter.getPressedDrawable(context);
        // The popup shape is requested twice so the more-keys panel and the key preview each hold
        // their own drawable instance.
        Drawable moreKeysBack = KeyShapePainter.getPopupDrawable(context);
        Drawable keyPreviewPopup = KeyShapePainter.getPopupDrawable(context);

        KeyboardThemeResources res = new KeyboardThemeResources();
        res.keyboardBackground = background.getBackground();
        res.topbar = new KeyboardThemeResources.TopbarTheme();
        // The top bar takes the background's dark colour and dark font colour; the same dark
        // colour is reused for the swipe trail below.
        res.topbar.background = new ColorDrawable(background.darkColor);
        res.topbar.topbarTextColor = background.darkFontColor;
        res.topbar.topbarFunctionsColor = background.darkFontColor;


        res.keyBackground = new KeyboardThemeResources.KeyBackgroundTheme();

        // A StateListDrawable uses the first state set that matches, and the empty set matches
        // every state, so the pressed entry must be added first or it would never show.
        StateListDrawable normalKeyDrawable = new StateListDrawable();
        normalKeyDrawable.addState(new int[]{android.R.attr.state_pressed}, keyPressed);
        normalKeyDrawable.addState(new int[]{}, keyNormal);

        res.keyBackground.normal = normalKeyDrawable;

        StateListDrawable functKeyDrawable = new StateListDrawable();
        functKeyDrawable.addState(new int[]{android.R.attr.state_pressed}, functionalKeyPressed);
        functKeyDrawable.addState(new int[]{}, functionalKeyNormal);

        res.keyBackground.noPreview = functKeyDrawable;
        // newDrawable gives each key role its own instance sharing the same constant state, so
        // bounds and state set for one key type do not move another.
        res.keyBackground.space = res.keyBackground.noPreview.getConstantState().newDrawable();
        res.keyBackground.bigNormal = res.keyBackground.normal.getConstantState().newDrawable();
        res.keyBackground.bigNoPreview = res.keyBackground.noPreview.getConstantState().newDrawable();
        res.keyBackground.bigSpace = res.keyBackground.space.getConstantState().newDrawable();

        res.keyLabel = new KeyboardThemeResources.KeyLabelTheme();
        // Colour lists also match in order: a pressed key takes the first colour, anything else
        // the second. Here both slots hold the label colour, so letter labels keep one colour on
        // press.
        res.keyLabel.normal = new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_pressed}, new int[]{}},
                new int[]{scheme.getLabelColor(), scheme.getLabelColor()}
        );

        // Functional keys switch from the functional font colour to the pressed font colour while
        // held.
        res.keyLabel.noPreview = new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_pressed}, new int[]{}},
                new int[]{scheme.getPressedFont(), scheme.getFunctionalFont()}
        );

        // These roles reuse the same colour list objects, so space and big keys colour labels
        // exactly like their normal-sized counterparts.
        res.keyLabel.space = res.keyLabel.noPreview;
        res.keyLabel.bigNormal = res.keyLabel.normal;
        res.keyLabel.bigNoPreview = res.keyLabel.noPreview;

        res.moreKeys = new KeyboardThemeResources.MoreKeysTheme();
        res.moreKeys.background = moreKeysBack;

        // More-keys entries follow the same rule: pressed shape first, then the resting shape for
        // every other state.
        StateListDrawable moreKeyBackgroundDrawable = new StateListDrawable();
        moreKeyBackgroundDrawable.addState(new int[]{android.R.attr.state_pressed}, moreKeysPressed);
        moreKeyBackgroundDrawable.addState(new int[]{}, moreKeys);
        res.moreKeys.keyBackground = moreKeyBackgroundDrawable;
        res.moreKeys.keyLabelColor = new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_pressed}, new int[]{}},
                new int[]{scheme.getMorePressedFont(), scheme.getMoreNormalFont()}
        );

        res.keyPreview = new KeyboardThemeResources.KeyPreviewTheme();
        res.keyPreview.background = keyPreviewPopup;
        res.keyPreview.labelColor = scheme.getPopupFont();
        res.swipeTrailColor = background.darkColor;
        res.emojiViewTextDrawable = Compat.getDrawable(context, R.drawable.kbd_sym_emoji);
        // mutate gives this drawable its own state before the colour filter, so the tint does not
        // spread to other drawables loaded from kbd_sym_emoji.
        res.emojiViewTextDrawable = res.emojiViewTextDrawable.mutate();
        res.emojiViewTextDrawable = TopBarUtils.applyFilterColorToIcon(res.emojiViewTextDrawable, scheme.getNormalFont());

        res.shiftSymbol = new KeyboardThemeResources.ShiftSymbolTheme();
        res.actionSymbol = new KeyboardThemeResources.ActionSymbolTheme();

        // light functional font color selects the white symbol set
        if (scheme.getFunctionalFont() == 0xfffafafa) {
            res.shiftSymbol.def = Compat.getDrawable(context, R.drawable.custom_white_kbd_sym_shift_default);
            res.shiftSymbol.pressed = Compat.getDrawable(context, R.drawable.custom_white_kbd_sym_shift_pressed);
            res.shiftSymbol.locked = Compat.getDrawable(context, R.drawable.custom_white_kbd_sym_shift_locked);
            res.deleteSymbol = Compat.getDrawable(context, R.drawable.custom_white_kbd_sym_delete);
            res.spaceSymbol = Compat.getDrawable(context, R.drawable.custom_white_kbd_sym_space);

            // Every action except search reuses the enter glyph.
            res.actionSymbol.enter = Compat.getDrawable(context, R.drawable.custom_white_kbd_sym_action_enter);
            res.actionSymbol.go = Compat.getDrawable(context, R.drawable.custom_white_kbd_sym_action_enter);
            res.actionSymbol.search = Compat.getDrawable(context, R.drawable.custom_white_kbd_sym_action_search);
            res.actionSymbol.send = Compat.getDrawable(context, R.drawable.custom_white_kbd_sym_action_enter);
            res.actionSymbol.next = Compat.getDrawable(context, R.drawable.custom_white_kbd_sym_action_enter);
            res.actionSymbol.done = Compat.getDrawable(context, R.drawable.custom_white_kbd_sym_action_enter);


        } else {

            // Any functional font colour other than the one tested above gets the black symbol
            // set.
            res.shiftSymbol.def = Compat.getDrawable(context, R.drawable.custom_black_kbd_sym_shift_default);
            res.shiftSymbol.pressed = Compat.getDrawable(context, R.drawable.custom_black_kbd_sym_shift_pressed);
            res.shiftSymbol.locked = Compat.getDrawable(context, R.drawable.custom_black_kbd_sym_shift_locked);
            res.deleteSymbol = Compat.getDrawable(context, R.drawable.custom_black_kbd_sym_delete);
            res.spaceSymbol = Compat.getDrawable(context, R.drawable.custom_black_kbd_sym_space);

            res.actionSymbol.enter = Compat.getDrawable(context, R.drawable.custom_black_kbd_sym_action_enter);
            res.actionSymbol.go = Compat.getDrawable(context, R.drawable.custom_black_kbd_sym_action_enter);
            res.actionSymbol.search = Compat.getDrawable(context, R.drawable.custom_black_kbd_sym_action_search);
            res.actionSymbol.send = Compat.getDrawable(context, R.drawable.custom_black_kbd_sym_action_enter);
            res.actionSymbol.next = Compat.getDrawable(context, R.drawable.custom_black_kbd_sym_action_enter);
            res.actionSymbol.done = Compat.getDrawable(context, R.drawable.custom_black_kbd_sym_action_enter);

        }
        return res;
    }

    @Override
    public List<InstalledThemeDescription> getInstalledThemes() {
        // The list holds either no entries or one: the custom theme, when its preview file exists.
        List<InstalledThemeDescription> res = new ArrayList<InstalledThemeDescription>();
        File f = CustomThemeManager.getInstance().getCustomPreviewFile();
        if (f.exists()) {
            String name = mContext.getString(R.string.custom_theme_name);
            // The preview file becomes the theme's preview URI; the id is the shared custom theme
            // constant, so there is only one custom entry.
            res.add(new CustomInstalledThemeDescription(Uri.fromFile(f), name, CustomThemeManager.CUSTOM_THEME_ID));
        }
        return res;
    }

    @Override
    public void removeTheme(InstalledThemeDescription theme) {
        // do nothing
    }

    @Override
    public KeyboardThemeResources loadThemeResources(InstalledThemeDescription theme) {
        // Resources are built from the scheme currently selected in the manager, so a fresh call
        // reflects the latest selection.
        CustomThemeScheme selected = CustomThemeManager.getInstance().getSelectedCustomTheme();

        return getThemeResourses(mContext, selected);
    }
}
