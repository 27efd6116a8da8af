/*
 * Places suggested words into a strip view, reusing a fixed set of word and divider views handed
 * in by the caller. Each call detaches the views from any former parent and adds up to three
 * words. Each word gets weight 1 and zero width, so the words share the width equally, and a thin
 * divider comes before every word after the first. Theme colours are set on the same views, so
 * setKeyboardTheme holds across layouts.
 */
package com.android.inputmethod.latin.suggestions;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.inputmethod.latin.SuggestedWords;
import com.dramerio.redrawkeyboard.themes.KeyboardThemeResources;

import java.util.ArrayList;

/**
 * Lays the suggested words out in a strip: up to {@link #MAX_SUGGESTIONS} word views of equal
 * width, with dividers between them. Each word view is tagged with its index in the words.
 */
public class SuggestionStripLayoutHelper {
    private static final int MAX_SUGGESTIONS = 3;

    private final ArrayList<TextView> mWordViews;
    private final ArrayList<View> mDividerViews;

    public SuggestionStripLayoutHelper(final Context context, final AttributeSet attrs,
                                       final int defStyle, final ArrayList<TextView> wordViews,
                                       final ArrayList<View> dividerViews,
                                       final ArrayList<TextView> debugInfoViews) {
        // The lists are kept, not copied; the views in them are the ones laid out later.
        mWordViews = wordViews;
        mDividerViews = dividerViews;
        for (final TextView word : wordViews) {
            // Centred single-line text cut with an ellipsis at the end, so a long word cannot grow
            // its slot.
            word.setGravity(Gravity.CENTER);
            word.setSingleLine(true);
            word.setEllipsize(TextUtils.TruncateAt.END);
        }
    }

    public void setKeyboardTheme(final KeyboardThemeResources keyboardTheme) {
        for (final TextView word : mWordViews) {
            word.setTextColor(keyboardTheme.topbar.topbarTextColor);
        }
        for (final View divider : mDividerViews) {
            divider.setBackgroundColor(keyboardTheme.topbar.topbarTextColor);
        }
    }

    /**
     * Adds the words to the strip and returns the index of the first word left out.
     */
    public int layoutAndReturnStartIndexOfMoreSuggestions(final Context context,
            final SuggestedWords suggestedWords, final ViewGroup stripView,
            final ViewGroup placerView) {
        if (suggestedWords == null) {
            return 0;
        }
        // The number shown is the smallest of the word count, three and the number of word views;
        // e.g. 5 words and 4 views give 3. That count is also the index of the first word left
        // out.
        final int count = Math.min(Math.min(suggestedWords.size(), MAX_SUGGESTIONS),
                mWordViews.size());
        for (int index = 0; index < count; index++) {
            if (index > 0) {
                // The divider index matches the word it precedes, so divider 0 is never used and
                // dividerViews needs more than count - 1 entries.
                final View divider = mDividerViews.get(index);
                // Detaching first is needed because addView throws when the view already has a
                // parent.
                detach(divider);
                stripView.addView(divider, new LinearLayout.LayoutParams(
                        Math.max(1, context.getResources().getDisplayMetrics().densityDpi
                                / DisplayMetrics.DENSITY_DEFAULT),
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }
            final TextView word = mWordViews.get(index);
            detach(word);
            // The index tag lets a tap handler map the view back to its word.
            word.setTag(index);
            // The word auto-correct will put is in bold.
            word.getPaint().setFakeBoldText(index == 0 && suggestedWords.mWillAutoCorrect);
            word.setText(suggestedWords.getLabel(index));
            stripView.addView(word, new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        }
        return count;
    }

    private static void detach(final View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
