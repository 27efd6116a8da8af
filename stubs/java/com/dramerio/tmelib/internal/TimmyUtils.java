// Stand-in for the maker's tmelib library (com.dramerio.tmelib), which no registry serves.
// Only the two helpers OnlineStoreLoader uses: a device-scaled image size and a multi-replace.
package com.dramerio.tmelib.internal;

import android.content.Context;
import android.util.DisplayMetrics;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TimmyUtils {

    /**
     * A square image size "NxN" scaled to the device: factor times the screen width (side 0) or
     * the screen height (side 1). Null when the screen size is unknown.
     */
    public static String getDeviceSize(Context context, float factor, int side) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int base = side == 1 ? metrics.heightPixels : metrics.widthPixels;
        int size = (int) (base * factor);
        if (size <= 0) {
            return null;
        }
        return size + "x" + size;
    }

    /**
     * Replaces each key of the map by its value in one pass (a replaced text is not looked at
     * again). With all false only the first match of each key is replaced.
     */
    public static String replaceMultiple(String text, Map<String, String> replacements, boolean all) {
        if (text == null || replacements == null || replacements.isEmpty()) {
            return text;
        }
        StringBuilder alternation = new StringBuilder();
        for (String key : replacements.keySet()) {
            if (alternation.length() > 0) {
                alternation.append('|');
            }
            alternation.append(Pattern.quote(key));
        }
        Matcher matcher = Pattern.compile(alternation.toString()).matcher(text);
        java.util.Set<String> done = new java.util.HashSet<>();
        StringBuffer out = new StringBuffer();
        while (matcher.find()) {
            String key = matcher.group();
            if (!all && !done.add(key)) {
                continue;
            }
            matcher.appendReplacement(out, Matcher.quoteReplacement(replacements.get(key)));
        }
        matcher.appendTail(out);
        return out.toString();
    }
}
