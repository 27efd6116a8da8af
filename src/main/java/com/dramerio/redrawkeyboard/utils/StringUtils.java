/*
 * Small static string helpers: counting words, taking the last path segment, trimming Unicode
 * whitespace and building a store URI for a theme. SoundPoolManager uses getFileName to name
 * downloaded sound files.
 */
package com.dramerio.redrawkeyboard.utils;

import android.net.Uri;
import android.text.TextUtils;

import com.dramerio.redrawkeyboard.app.main.store.main.StoreItemInfo;

import java.io.File;
import java.util.regex.Pattern;

public class StringUtils {
    private static final Pattern sTrimPattern = Pattern.compile("^[\\s\\p{javaSpaceChar}]*(.*?)[\\s\\p{javaSpaceChar}]*$", Pattern.DOTALL);

    /**
     * Counts runs of letters, each ended by a non-letter or by the end of the string; digits and
     * punctuation separate words. Trace "hi, yo": the comma closes "hi" (1), then "o" at the last
     * index counts "yo" (2). An empty string gives 0.
     */
    public static int countWords(String s) {
        int lastIndex = s.length() - 1;
        int words = 0;
        boolean previousIsLetter = false;
        for (int i = 0; i < s.length(); i++) {
            if ((Character.isLetter(s.charAt(i))) && (i != lastIndex)) {
                previousIsLetter = true;
            } else if (!Character.isLetter(s.charAt(i)) && previousIsLetter) {
                words++;
                previousIsLetter = false;
            } else if ((Character.isLetter(s.charAt(i))) && (i == lastIndex)) {
                words++;
            }
        }
        return (words);
    }

    /**
     * Returns the text after the last File.separator, or null when there is none or it is the
     * final character. "a/b.ogg" gives "b.ogg", while "a/" and "b.ogg" give null.
     */
    public static String getFileName(String fullFilePath) {
        int start = fullFilePath.lastIndexOf(File.separator);
        if (start == -1) {
            return null;
        }

        int end = start + 1;
        if (end < fullFilePath.length()) {
            return fullFilePath.substring(start + 1);
        }

        return null;
    }

    /**
     * Trim leading and trailing whitespace from the given string, including
     * Unicode space characters.
     *
     * @param s the string to trim
     * @return the trimmed string
     */
    public static String trim(CharSequence s) {
        // DOTALL lets the lazy group span line breaks. Inner newlines are kept, while leading and
        // trailing whitespace, including no-break spaces, is dropped.
        return s == null ? null : sTrimPattern.matcher(s).replaceAll("$1");
    }

    public static Uri parseMarketUriFromTheme(StoreItemInfo theme) {
        Uri marketUri;

        // A non-empty marketUrl is used as is; otherwise a market-scheme details URI is built from
        // package_name.
        if (!TextUtils.isEmpty(theme.marketUrl)) {
            marketUri = Uri.parse(theme.marketUrl);
        } else {
            marketUri = Uri.parse("market://details?id=" + theme.package_name);
        }
        return marketUri;
    }
}
