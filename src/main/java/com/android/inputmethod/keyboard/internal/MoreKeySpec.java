/*
 * Splits a more-keys list into entries and classifies each one: an entry of exactly one code point
 * types that code point, anything longer becomes CODE_OUTPUT_TEXT with the whole entry as output
 * text. parse walks the string once, unescaping backslashes and cutting at commas, and add turns
 * each piece into an entry, upper-cased for the locale when asked.
 */
package com.android.inputmethod.keyboard.internal;

import com.android.inputmethod.latin.common.Constants;
import com.android.inputmethod.latin.common.StringUtils;

import java.util.ArrayList;
import java.util.Locale;

/**
 * One key of a more-keys panel, from the keyboard XML's moreKeys="a,b,..." list. A single code
 * point types itself; a longer text (e.g. ".com") is typed as output text.
 */
public final class MoreKeySpec {
    public final int mCode;
    public final String mLabel;
    public final String mOutputText;

    public MoreKeySpec(final String spec) {
        mLabel = spec;
        // Counted in code points, not chars, so a character outside the basic plane, such as an
        // emoji made of a surrogate pair, still counts as one and types itself.
        if (StringUtils.codePointCount(spec) == 1) {
            mCode = spec.codePointAt(0);
            mOutputText = null;
        } else {
            mCode = Constants.CODE_OUTPUT_TEXT;
            mOutputText = spec;
        }
    }

    /** Parses a comma separated list; "\\," stands for a comma. Null for an empty list. */
    public static MoreKeySpec[] parse(final String list, final boolean upperCase,
            final Locale locale) {
        if (StringUtils.isEmpty(list)) {
            return null;
        }
        final ArrayList<MoreKeySpec> specs = new ArrayList<>();
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.length(); i++) {
            final char c = list.charAt(i);
            // A backslash takes the next char literally whatever it is, while a backslash at the
            // very end is kept as an ordinary char. Example: the text a\,b,c gives two entries,
            // "a,b" and "c".
            if (c == '\\' && i + 1 < list.length()) {
                sb.append(list.charAt(++i));
            } else if (c == ',') {
                add(specs, sb, upperCase, locale);
            } else {
                sb.append(c);
            }
        }
        add(specs, sb, upperCase, locale);
        return specs.isEmpty() ? null : specs.toArray(new MoreKeySpec[0]);
    }

    private static void add(final ArrayList<MoreKeySpec> specs, final StringBuilder sb,
            final boolean upperCase, final Locale locale) {
        // Empty pieces, from two commas in a row or a leading or trailing comma, are dropped
        // instead of becoming keys.
        if (sb.length() > 0) {
            final String s = sb.toString();
            specs.add(new MoreKeySpec(upperCase ? s.toUpperCase(locale) : s));
        }
        sb.setLength(0);
    }

    @Override
    public String toString() {
        return mLabel;
    }
}
