package com.android.inputmethod.latin;

import android.content.Context;
import android.content.res.Resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Suggests words from the bundled word list (res/raw/ime_words, one word a line, most common
 * first): the words that start with the typed word, in list order.
 */
public class Suggest {
    private static final int MAX_SUGGESTIONS = 3;
    private static final Dictionary WORD_LIST = new Dictionary(Dictionary.TYPE_WORD_LIST);

    private final Context mContext;
    private ArrayList<String> mWords;
    private int mSequenceNumber;

    public Suggest(final Context context) {
        mContext = context;
    }

    private ArrayList<String> getWords() {
        if (mWords == null) {
            mWords = new ArrayList<>();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                    mContext.getResources().openRawResource(R.raw.ime_words),
                    StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (!line.trim().isEmpty()) {
                        mWords.add(line.trim());
                    }
                }
            } catch (IOException | Resources.NotFoundException e) {
                // No word list: no suggestions.
            }
        }
        return mWords;
    }

    /**
     * The suggestions for a typed word, keeping its capitalisation: "Hel" gives "Hello". Empty
     * for an empty word.
     */
    public SuggestedWords getSuggestedWords(final String typedWord) {
        if (typedWord.isEmpty()) {
            return SuggestedWords.getEmptyInstance();
        }
        final String prefix = typedWord.toLowerCase(Locale.ROOT);
        final ArrayList<SuggestedWords.SuggestedWordInfo> infos = new ArrayList<>();
        boolean typedWordValid = false;
        for (final String word : getWords()) {
            if (word.equals(prefix)) {
                typedWordValid = true;
            }
            if (word.startsWith(prefix) && infos.size() < MAX_SUGGESTIONS) {
                infos.add(new SuggestedWords.SuggestedWordInfo(matchCase(typedWord, word), "",
                        MAX_SUGGESTIONS - infos.size(),
                        SuggestedWords.SuggestedWordInfo.KIND_CORRECTION, WORD_LIST, -1, -1));
            }
        }
        final SuggestedWords.SuggestedWordInfo typedInfo = new SuggestedWords.SuggestedWordInfo(
                typedWord, "", 0, SuggestedWords.SuggestedWordInfo.KIND_TYPED, WORD_LIST, -1, -1);
        return new SuggestedWords(infos, null, typedInfo, typedWordValid, false, false,
                SuggestedWords.INPUT_STYLE_TYPING, ++mSequenceNumber);
    }

    private static String matchCase(final String typedWord, final String word) {
        if (typedWord.length() > 1 && typedWord.equals(typedWord.toUpperCase(Locale.ROOT))) {
            return word.toUpperCase(Locale.ROOT);
        }
        if (Character.isUpperCase(typedWord.charAt(0))) {
            return Character.toUpperCase(word.charAt(0)) + word.substring(1);
        }
        return word;
    }
}
