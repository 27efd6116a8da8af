/*
 * Updates the emoji strip before each showing of the word suggestions, from the same
 * SuggestedWords. It always returns false, so it never replaces the words and never runs
 * onChanged.
 */
package com.dramerio.redrawkeyboard.inputmethod.components;

import android.view.View;
import android.view.ViewGroup;

import com.android.inputmethod.latin.SuggestedWords;
import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.RedrawPreferences;
import com.dramerio.redrawkeyboard.inputmethod.RedrawInputMethodService;
import com.dramerio.redrawkeyboard.inputmethod.views.main.RedrawEmojiSuggestionStripView;

/**
 * Emoji for the suggested words (when emoji prediction is on): the emoji strip is given the
 * words, and it shows the emoji they match. The words themselves still show in the word strip.
 */
public class EmojiSuggestionComponent extends RedrawKeyboardComponent {

    public EmojiSuggestionComponent(final RedrawInputMethodService service) {
        super(service);
    }

    @Override
    public boolean changeBeforeShowSuggestionStrip(final SuggestedWords words,
                                                   final Runnable onChanged) {
        final RedrawEmojiSuggestionStripView emojiStrip =
                getService().getKeyboardSwitcher().getEmojiSuggestionStripView();
        if (emojiStrip != null) {
            final boolean enabled = RedrawPreferences.getInstance().isEmojiPredictionEnabled();
            if (enabled) {
                emojiStrip.setSuggestions(words, false);
            }
            // Shown only while some word has an emoji.
            final ViewGroup suggestionsStrip = emojiStrip.findViewById(R.id.suggestions_strip);
            // With prediction off the strip is hidden even though it may still hold emoji from an
            // earlier call, since setSuggestions is skipped and its children are not cleared.
            emojiStrip.setVisibility(enabled && suggestionsStrip.getChildCount() > 0 ? View.VISIBLE : View.GONE);
        }
        // false: the words given are not replaced by this component.
        return false;
    }
}
