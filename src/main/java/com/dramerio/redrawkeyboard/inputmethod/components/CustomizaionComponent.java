/*
 * Re-applies the keyboard look while the service runs, whenever the typeface or one of two size
 * preferences changes. The component joins FontManager and RedrawPreferences in onCreate and
 * leaves them in onDestroy. Only change calls that arrive between those two reach
 * KeyboardSwitcher.applyLook.
 */
package com.dramerio.redrawkeyboard.inputmethod.components;

import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.RedrawPreferences;
import com.dramerio.redrawkeyboard.fonts.FontManager;
import com.dramerio.redrawkeyboard.inputmethod.RedrawInputMethodService;

/**
 * Keeps the keyboard in the user's customisation while it is shown: a new typeface, font size or
 * keyboard size is applied at once (the theme and the rest are applied each time input starts).
 */
public class CustomizaionComponent extends RedrawKeyboardComponent implements
        FontManager.Listener, RedrawPreferences.Listener {

    public CustomizaionComponent(final RedrawInputMethodService service) {
        super(service);
    }

    @Override
    public void onCreate() {
        // Both managers hold listeners weakly; this component leaves them when the service goes.
        FontManager.getInstance().addListener(this);
        RedrawPreferences.getInstance().addListener(this);
    }

    @Override
    public void onDestroy() {
        FontManager.getInstance().removeListener(this);
        RedrawPreferences.getInstance().removeListener(this);
    }

    @Override
    public void onKeyboardTypefaceChanged(final boolean forced, final int currentFontId,
                                          final int prevFontId) {
        // The font ids and the forced flag go unused: every typeface change leads to the same full
        // applyLook.
        getService().getKeyboardSwitcher().applyLook();
    }

    @Override
    public void onPreferenceChanged(final int prefKeyResId) {
        // Only these two keys trigger a redraw here; every other preference key is ignored by this
        // listener.
        if (prefKeyResId == R.string.pref_key_font_size
                || prefKeyResId == R.string.pref_key_keyboard_size) {
            getService().getKeyboardSwitcher().applyLook();
        }
    }
}
