/*
 * Lists background choices as circles of each background's base colour. The custom theme's current
 * background index is checked at the start; selection handling comes from ColorsAdapter.
 */
package com.dramerio.redrawkeyboard.app.customkeyboard.background;

import android.content.Context;

import com.dramerio.redrawkeyboard.app.customkeyboard.ColorsAdapter;
import com.dramerio.redrawkeyboard.themes.custom.CustomThemeManager;

import java.util.List;

public class BackgroundColorsAdapter extends ColorsAdapter<CustomBackground> {
    public BackgroundColorsAdapter(Context context, List<CustomBackground> backgrounds) {
        super(context, backgrounds, CustomThemeManager.getInstance().getCurrentIndexBackgroundColor());
    }

    @Override
    protected int getColor(CustomBackground item) {
        return item.baseColor;
    }
}
