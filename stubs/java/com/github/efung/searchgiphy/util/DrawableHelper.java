// Stand-in for com.github.efung:searchgiphy, which no registry serves: placeholder colours for
// GIF thumbnails while they load.
package com.github.efung.searchgiphy.util;

import android.content.Context;
import android.graphics.Color;

import java.util.Random;

public class DrawableHelper {
    private static final int[] COLORS = {
            Color.rgb(0x00, 0xCC, 0xFF), Color.rgb(0x99, 0x33, 0xFF), Color.rgb(0xFF, 0x66, 0x66),
            Color.rgb(0x00, 0xFF, 0x99), Color.rgb(0xFF, 0xF3, 0x5C)
    };
    private static final Random sRandom = new Random();

    public static int getRandomColor(Context context) {
        return COLORS[sRandom.nextInt(COLORS.length)];
    }
}
