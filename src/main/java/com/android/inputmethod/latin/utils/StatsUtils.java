package com.android.inputmethod.latin.utils;

/**
 * Typing statistics: told of each word the keyboard finishes.
 */
public class StatsUtils {
    /** A typed word was ended (by a space, enter or a picked suggestion). */
    public void onWordCommitted(final String word) {
    }

    /** A swipe gave this word. */
    public void onSwipeCommitted(final String word) {
    }
}
