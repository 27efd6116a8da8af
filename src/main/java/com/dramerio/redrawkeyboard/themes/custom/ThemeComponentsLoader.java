/*
 * Holds the fixed catalogs of backgrounds, key colors, label colors and key shapes that the custom
 * theme maker offers. Each getter returns the same unmodifiable list on every call, whatever
 * context is passed. Callers therefore cannot add, remove or reorder entries, so the positions
 * stored in CustomSlot keep pointing at the same component. The label colors must keep black at
 * index 1, which is the index CustomSlot's empty constructor picks.
 */
package com.dramerio.redrawkeyboard.themes.custom;

import android.content.Context;

import com.dramerio.redrawkeyboard.app.customkeyboard.background.CustomBackground;
import com.dramerio.redrawkeyboard.app.customkeyboard.key.color.CustomKeyColors;
import com.dramerio.redrawkeyboard.app.customkeyboard.key.color.CustomKeyLabelColors;
import com.dramerio.redrawkeyboard.app.customkeyboard.key.shape.CustomKeyShape;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The parts the custom theme maker offers. Slots store positions in these lists, so entries are
 * only ever appended. A functional font of exactly 0xFFFAFAFA selects the white symbol set.
 */
public class ThemeComponentsLoader {
    /**
     * Five entries, so a stored background index must lie in 0 to 4; an index past the end makes
     * List.get throw IndexOutOfBoundsException.
     */
    private static final List<CustomBackground> BACKGROUNDS = Collections.unmodifiableList(Arrays.asList(
            new CustomBackground("Graphite", 0xFF263238, 0xFF37474F, 0xFF1C262B, 0xFFFAFAFA, 0xFFFAFAFA, 0xFFFAFAFA),
            new CustomBackground("Snow", 0xFFECEFF1, 0xFFFAFAFA, 0xFFCFD8DC, 0xFF212121, 0xFF212121, 0xFF212121),
            new CustomBackground("Ocean", 0xFF1565C0, 0xFF1E88E5, 0xFF0D47A1, 0xFFFAFAFA, 0xFFFAFAFA, 0xFFFAFAFA),
            new CustomBackground("Sunset", 0xFFE65100, 0xFFFB8C00, 0xFFBF360C, 0xFFFAFAFA, 0xFF212121, 0xFFFAFAFA),
            new CustomBackground("Forest", 0xFF2E7D32, 0xFF43A047, 0xFF1B5E20, 0xFFFAFAFA, 0xFFFAFAFA, 0xFFFAFAFA)));

    /**
     * Four key color sets, so valid indexes are 0 to 3.
     */
    private static final List<CustomKeyColors> KEY_COLORS = Collections.unmodifiableList(Arrays.asList(
            new CustomKeyColors(0xFFFAFAFA, 0xFFE0E0E0, 0xFFBDBDBD, 0xFF212121, 0xFF212121, 0xFF212121),
            new CustomKeyColors(0xFF424242, 0xFF757575, 0xFF212121, 0xFFFAFAFA, 0xFFFAFAFA, 0xFFFAFAFA),
            new CustomKeyColors(0xFF1E88E5, 0xFF64B5F6, 0xFF1565C0, 0xFFFAFAFA, 0xFF212121, 0xFFFAFAFA),
            new CustomKeyColors(0xFFFB8C00, 0xFFFFB74D, 0xFFE65100, 0xFFFAFAFA, 0xFF212121, 0xFFFAFAFA)));

    /** Index 1 (black) is the default. */
    private static final List<CustomKeyLabelColors> KEY_LABEL_COLORS = Collections.unmodifiableList(Arrays.asList(
            new CustomKeyLabelColors(0xFFFAFAFA),
            new CustomKeyLabelColors(0xFF212121),
            new CustomKeyLabelColors(0xFFFF6F00),
            new CustomKeyLabelColors(0xFF1E88E5),
            new CustomKeyLabelColors(0xFFE53935)));

    /**
     * Four shapes, indexes 0 to 3; a new shape goes at the end so that existing slot indexes keep
     * their meaning.
     */
    private static final List<CustomKeyShape> KEY_SHAPES = Collections.unmodifiableList(Arrays.asList(
            new CustomKeyShape(4, 2, false),
            new CustomKeyShape(0, 1, false),
            new CustomKeyShape(16, 3, false),
            new CustomKeyShape(6, 2, true)));

    public static List<CustomBackground> getCustomBacks(Context context) {
        return BACKGROUNDS;
    }

    public static List<CustomKeyColors> getCustomKeys(Context context) {
        return KEY_COLORS;
    }

    public static List<CustomKeyLabelColors> getCustomKeysLabel(Context context) {
        return KEY_LABEL_COLORS;
    }

    public static List<CustomKeyShape> getCustomKeyShapes() {
        return KEY_SHAPES;
    }
}
