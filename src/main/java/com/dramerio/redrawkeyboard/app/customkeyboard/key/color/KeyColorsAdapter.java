/*
 * Lists key colour sets as circles of each set's base colour. The custom theme's current key
 * colour index is checked at the start.
 */
package com.dramerio.redrawkeyboard.app.customkeyboard.key.color;

import android.content.Context;

import com.dramerio.redrawkeyboard.app.customkeyboard.ColorsAdapter;
import com.dramerio.redrawkeyboard.themes.custom.CustomThemeManager;

import java.util.List;

public class KeyColorsAdapter extends ColorsAdapter<CustomKeyColors> {
    public KeyColorsAdapter(Context context, List<CustomKeyColors> keyColors) {
        super(context, keyColors, CustomThemeManager.getInstance().getCurrentIndexKeyColor());
    }

    @Override
    protected int getColor(CustomKeyColors item) {
        return item.baseColor;
    }
}
