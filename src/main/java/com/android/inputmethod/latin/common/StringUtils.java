/*
 * Null-tolerant CharSequence helpers: isEmpty treats null and zero length alike, and
 * codePointCount uses it to return 0 before counting.
 */
package com.android.inputmethod.latin.common;

public final class StringUtils {
    private StringUtils() {
    }

    /** Unicode code points in the text; 0 for null. A surrogate pair counts once. */
    public static int codePointCount(final CharSequence text) {
        if (isEmpty(text)) {
            return 0;
        }
        return Character.codePointCount(text, 0, text.length());
    }

    public static boolean isEmpty(final CharSequence text) {
        return text == null || text.length() == 0;
    }
}
