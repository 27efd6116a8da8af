/*
 * Packs x at index 0 and y at index 1: newInstance gives a zeroed pair, set overwrites both
 * values, and x and y read them back.
 */
package com.android.inputmethod.latin.common;

/** An (x, y) pair kept in an int[2], so callers can reuse one array. */
public final class CoordinateUtils {
    private static final int INDEX_X = 0;
    private static final int INDEX_Y = 1;

    private CoordinateUtils() {
    }

    public static int[] newInstance() {
        return new int[2];
    }

    public static int x(final int[] coords) {
        return coords[INDEX_X];
    }

    public static int y(final int[] coords) {
        return coords[INDEX_Y];
    }

    public static void set(final int[] coords, final int x, final int y) {
        coords[INDEX_X] = x;
        coords[INDEX_Y] = y;
    }
}
