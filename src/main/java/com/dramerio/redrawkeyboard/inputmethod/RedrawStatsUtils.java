/*
 * Counts committed words in RedrawPreferences, one counter for typed words and one for swiped
 * words, each raised by one per commit. The word's text is never read, and the service passed to
 * the constructor is not kept.
 */
package com.dramerio.redrawkeyboard.inputmethod;

import com.android.inputmethod.latin.utils.StatsUtils;
import com.dramerio.redrawkeyboard.RedrawPreferences;

/**
 * Typing statistics kept in the app's preferences (words typed and swiped), where the app reads
 * them.
 */
public class RedrawStatsUtils extends StatsUtils {

    public RedrawStatsUtils(final RedrawInputMethodService service) {
    }

    @Override
    public void onWordCommitted(final String word) {
        RedrawPreferences.getInstance().addWordTyped();
    }

    @Override
    public void onSwipeCommitted(final String word) {
        RedrawPreferences.getInstance().addWordSwiped();
    }
}
