/*
 * Lists label colours as circles of their colour, with the custom theme's current label colour
 * index checked at the start. Taps report the index through ColorsAdapter's listener.
 */
package com.dramerio.redrawkeyboard.app.customkeyboard.key.color;

import android.content.Context;

import com.dramerio.redrawkeyboard.app.customkeyboard.ColorsAdapter;
import com.dramerio.redrawkeyboard.themes.custom.CustomThemeManager;

import java.util.List;

public class KeyLabelColorsAdapter extends ColorsAdapter<CustomKeyLabelColors> {
    public KeyLabelColorsAdapter(Context context, List<CustomKeyLabelColors> labelColors) {
        super(context, labelColors, CustomThemeManager.getInstance().getCurrentIndexKeyLabelColor());
    }

    @Override
    protected int getColor(CustomKeyLabelColors item) {
        return item.color;
    }
}
