/*
 * Suggestion strip that swaps the word suggestions it receives for at most three emoji whose
 * annotation tags equal a suggested word, ignoring case. The constructor inflates the strip
 * layout, builds 18 word, divider and debug views for the layout helper, and posts a task that
 * loads the emoji annotation table later on the creating thread's looper. setSuggestions clears
 * the strip, stores the words, converts them through changeFromWordsToEmoji and hands the result
 * to the layout helper. Clicks map a view's Integer tag back to an index in the stored list and
 * pass that entry on as a manual pick.
 */
package com.dramerio.redrawkeyboard.inputmethod.views.main;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import com.android.inputmethod.keyboard.emoji.tags.EmojiTagLoader;
import com.android.inputmethod.keyboard.emoji.tags.SpecificationLDML;
import com.android.inputmethod.latin.Dictionary;
import com.android.inputmethod.latin.SuggestedWords;
import com.android.inputmethod.latin.suggestions.SuggestionStripLayoutHelper;
import com.android.inputmethod.latin.suggestions.SuggestionStripView;
import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.themes.KeyboardThemeResources;
import com.dramerio.redrawkeyboard.utils.Compat;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@link SuggestionStripView} that shows emoji matching the current word suggestions.
 */
public class RedrawEmojiSuggestionStripView extends SuggestionStripView implements View.OnClickListener {
    private static final String TAG = "RedrawEmojiSuggestionStripView";

    /**
     * Cap on emoji entries; the scan over suggestions stops as soon as this many have been found.
     */
    private static final int MAX_EMOJI = 3;

    /**
     * Starts as the shared empty instance, so the size check in onClick works before any
     * setSuggestions call.
     */
    private SuggestedWords mSuggestedWords = SuggestedWords.getEmptyInstance();
    private final ArrayList<TextView> mWordViews = new ArrayList<>();
    private final ArrayList<TextView> mDebugInfoViews = new ArrayList<>();

    private final ArrayList<View> mDividerViews = new ArrayList<>();

    /*
     * View related helper classes.
     */
    private final ViewGroup mSuggestionsStripLayout;
    private final ViewGroup mSuggestionsStrip;
    private final SuggestionStripLayoutHelper mLayoutHelper;

    private static final float DEBUG_INFO_TEXT_SIZE_IN_DIP = 6.0f;

    KeyboardThemeResources mKeyboardTheme;
    /**
     * Null until the posted loader task runs, and stays null if the loader returns null.
     * changeFromWordsToEmoji then sees zero annotations, so a non-empty suggestion list becomes
     * the empty instance.
     */
    private SpecificationLDML mSpecificationLDML = null;

    public RedrawEmojiSuggestionStripView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        final LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.emoji_prediction_strip, this);

        mSuggestionsStripLayout = findViewById(R.id.emoji_suggestions_strip_layout);
        mSuggestionsStrip = findViewById(R.id.suggestions_strip);

        // Creates 18 slots up front, each with one word view, one divider and one debug view, for
        // the layout helper to fill; word views send their clicks to this view's onClick.
        for (int i = 0; i < 6 * 3; i++) {
            final TextView wordView = new TextView(context, null, R.attr.suggestionWordStyle);
            wordView.setOnClickListener(this);
            mWordViews.add(wordView);
            mDividerViews.add(inflater.inflate(R.layout.suggestion_divider, null));
            final TextView dbgView = new TextView(context, null, R.attr.suggestionWordStyle);
            dbgView.setTextColor(Color.WHITE);
            dbgView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DEBUG_INFO_TEXT_SIZE_IN_DIP);
            mDebugInfoViews.add(dbgView);
        }
        mLayoutHelper = new SuggestionStripLayoutHelper(
                context, attrs, defStyle, mWordViews, mDividerViews, mDebugInfoViews);

        // Posting defers the loading until the looper runs this task after construction;
        // suggestions set before then find no annotations.
        final Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                final EmojiTagLoader emojiTagLoader = new EmojiTagLoader(getContext());
                mSpecificationLDML = emojiTagLoader.getLdml();
                if (mSpecificationLDML == null) {
                    Log.e(TAG, "got null mSpecificationLDML");
                }
            }
        });
    }

    public RedrawEmojiSuggestionStripView(final Context context, final AttributeSet attrs) {
        this(context, attrs, R.attr.emojiStripViewStyle);
    }

    /**
     * Forwards the theme to the layout helper and sets the theme's top-bar drawable as the strip
     * background. keyboardTheme is dereferenced directly, so it must not be null.
     */
    public void setKeyboardTheme(KeyboardThemeResources keyboardTheme) {
        mKeyboardTheme = keyboardTheme;

        // Add mKeyboardTheme also for emoji strip to the layout helper.
        mLayoutHelper.setKeyboardTheme(mKeyboardTheme);

        final View suggestionStripBackground = mSuggestionsStripLayout.findViewById(R.id.suggestions_background);
        Compat.setViewBackgroundDrawable(suggestionStripBackground, mKeyboardTheme.topbar.background);
    }

    /**
     * Empties the strip and detaches each debug view from whatever parent holds it, so the layout
     * helper starts from a bare strip.
     */
    public void clear() {
        mSuggestionsStrip.removeAllViews();
        removeAllDebugInfoViews();
    }

    private void removeAllDebugInfoViews() {
        for (final TextView infoView : mDebugInfoViews) {
            final ViewParent parent = infoView.getParent();
            if (parent instanceof ViewGroup) {
                final ViewGroup parentGroup = (ViewGroup)parent;
                parentGroup.removeView(infoView);
            }
        }
    }

    /**
     * Each exact case-insensitive tag match scores Integer.MAX_VALUE minus 100 times (tag position
     * + 1 + suggestion position + 1), and the highest score per suggestion is kept. For example,
     * suggestion 0 matching tag 2 scores MAX_VALUE - 400. Because the suggestion index is fixed
     * within one suggestion, the earliest matching tag position wins, and ties keep the emoji
     * found first in annotation order.
     */
    private void changeFromWordsToEmoji() {
        if (mSuggestedWords.size() > 0) {
            ArrayList<String> emojiSuggestions = new ArrayList<String>();

            final int annotationSize =  mSpecificationLDML != null ?
                    mSpecificationLDML.mAnnotations.list.size() : 0;
            for(int i = 0; i < mSuggestedWords.size(); i ++)
            {
                // Take the label as given and search for a emoji mapping.
                final String label = mSuggestedWords.getLabel(i);
                String emoji = "";
                int evaluationScore = Integer.MIN_VALUE;
                for(int j = 0; j < annotationSize; j ++) {
                    final SpecificationLDML.Annotations.EmojiInfo emojiInfo = mSpecificationLDML.mAnnotations.list.get(j);
                    final List<String> tags = emojiInfo.getTags();
                    final int tagSize = tags.size();
                    for(int k = 0; k < tagSize; k ++) {
                        final String tag = tags.get(k);
                        final int compare = label.compareToIgnoreCase(tag);
                        if(compare == 0) {
                            // Evaluate score of this.
                            // Tag position and string position are most important.
                            // Sort descending.

                            int score = Integer.MAX_VALUE;
                            score = score - ((k + 1) * 100 + (i + 1) * 100);
                            if(score > evaluationScore) {
                                evaluationScore = score;
                                emoji = emojiInfo.getEmoji();
                            }
                        }
                    }
                }
                // Suggestions without a match add nothing. Duplicates are not filtered, so two
                // words mapping to the same emoji give it twice.
                if(!emoji.isEmpty()) {
                    emojiSuggestions.add(emoji);

                    if(emojiSuggestions.size() >= MAX_EMOJI)
                        break;
                }
            }

            // At least one
            if(!emojiSuggestions.isEmpty()) {
                ArrayList<SuggestedWords.SuggestedWordInfo> replacement = new ArrayList<>();
                // Replace content in mSuggestedWords.
                for(String item: emojiSuggestions) {
                    replacement.add( new SuggestedWords.SuggestedWordInfo(item,"",1,1, Dictionary.DICTIONARY_HARDCODED, -1, -1));
                }
                // Replaces only the list and drops the raw suggestions. The typed word info,
                // validity, auto-correct, obsolete, input-style and sequence values are copied
                // from the original suggestions.
                mSuggestedWords = new SuggestedWords(replacement,
                        null /* rawSuggestions */,
                        mSuggestedWords.getTypedWordInfo(),
                        mSuggestedWords.mTypedWordValid,
                        mSuggestedWords.mWillAutoCorrect,
                        mSuggestedWords.mIsObsoleteSuggestions,
                        mSuggestedWords.mInputStyle,
                        mSuggestedWords.mSequenceNumber);
            } else {
                // No match at all.
                mSuggestedWords = SuggestedWords.getEmptyInstance();
            }
        }
    }

    @Override
    public void setSuggestions(final SuggestedWords suggestedWords, final boolean isRtlLanguage) {
        clear();
        mSuggestedWords = suggestedWords;
        changeFromWordsToEmoji();
        // Lays out the converted list, not the words that were passed in, and passes this view as
        // the listener argument; the returned index is ignored.
        mLayoutHelper.layoutAndReturnStartIndexOfMoreSuggestions(getContext(), mSuggestedWords,
                mSuggestionsStrip, this /* listener */);
    }

    @Override
    public void onClick(final View view) {
        final Object tag = view.getTag();

        if (tag instanceof Integer) {
            // A tag may be an index of suggested word info.
            final int index = (Integer)tag;
            // Tag indexes at or past the current list size are ignored rather than passed to
            // getInfo.
            if (index >= mSuggestedWords.size())
                return;
            SuggestedWords.SuggestedWordInfo wordInfo = mSuggestedWords.getInfo(index);
            getListener().pickSuggestionManually(wordInfo);
        }
    }
}
