/*
 * Strip view holding a listener for manual suggestion picks. The listener is never null: a no-op
 * one stands in before one is set and whenever null is passed, so callers can invoke it without
 * checks.
 */
package com.android.inputmethod.latin.suggestions;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.android.inputmethod.latin.SuggestedWords;

/**
 * The strip above the keyboard that shows suggested words. A tap on a word goes to the
 * {@link Listener}.
 */
public class SuggestionStripView extends RelativeLayout {
    public interface Listener {
        void pickSuggestionManually(SuggestedWords.SuggestedWordInfo word);
    }

    /**
     * Shared no-op listener that ignores every pick.
     */
    private static final Listener EMPTY_LISTENER = new Listener() {
        @Override
        public void pickSuggestionManually(final SuggestedWords.SuggestedWordInfo word) {
        }
    };

    private Listener mListener = EMPTY_LISTENER;

    public SuggestionStripView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setListener(final Listener listener) {
        // Null resets to the no-op listener rather than being stored.
        mListener = listener == null ? EMPTY_LISTENER : listener;
    }

    public Listener getListener() {
        return mListener;
    }

    public void setSuggestions(final SuggestedWords suggestedWords, final boolean isRtlLanguage) {
    }
}
