/*
 * Linear interpolation and clamping helpers.
 */
package com.dramerio.redrawkeyboard.utils;

public class MathUtils {

    public static float lerp(float from, float to, float t) {
        return from + (to - from) * t;
    }

    public static int lerp(int from, int to, float t) {
        // The cast truncates toward zero: lerp(0, 10, 0.55f) gives 5 and lerp(0, -10, 0.55f) gives
        // -5.
        return (int) (from + (to - from) * t);
    }

    public static float clamp(float value, float min, float max) {
        // If min exceeds max, the result is always min; for example, clamp(5, 10, 0) returns 10.
        return Math.max(min, Math.min(max, value));
    }

    public static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    public static long clamp(long value, long min, long max) {
        return Math.max(min, Math.min(max, value));
    }
}
