/*
 * Loads the word list on first use and keeps it for the object's lifetime; every lookup scans it
 * in file order, so earlier lines win ties. getSuggestedWords asks getAutoCorrection for a
 * correction first and then adds prefix matches after it, up to three words in all. It packs them,
 * with the typed word, into a SuggestedWords carrying a rising sequence number. getGestureWord
 * turns sampled touch points into a string of letter keys and picks the first list word that fits
 * that string. matchCase gives every returned word the case of what was typed.
 */
package com.android.inputmethod.latin;

import android.content.Context;
import android.content.res.Resources;

import com.android.inputmethod.keyboard.Key;
import com.android.inputmethod.keyboard.Keyboard;
import com.android.inputmethod.latin.common.InputPointers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Suggests words from the bundled word list (res/raw/ime_words, one word a line, most common
 * first): the words that start with the typed word, in list order, after the auto-correction
 * when the field takes one; and the word a gesture spells.
 */
public class Suggest {
    /**
     * Caps the whole list, correction included, and sets the scores: prefix matches get 3, 2, 1 in
     * list order.
     */
    private static final int MAX_SUGGESTIONS = 3;
    private static final Dictionary WORD_LIST = new Dictionary(Dictionary.TYPE_WORD_LIST);

    private final Context mContext;
    /**
     * Null until the first getWords() call, and never reloaded afterwards, even when loading
     * failed part way.
     */
    private ArrayList<String> mWords;
    /**
     * Raised before each result is built, so the first result carries 1.
     */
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
                    // Blank lines are skipped, so every stored word has at least one char, which
                    // the charAt(0) calls in the gesture and case code rely on.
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
     * for an empty word. With auto-correct on, the word it would put comes first.
     */
    public SuggestedWords getSuggestedWords(final String typedWord, final boolean autoCorrect) {
        if (typedWord.isEmpty()) {
            return SuggestedWords.getEmptyInstance();
        }
        // The list is compared with this lower-case form, so "Hel" and "hel" match the same words.
        final String prefix = typedWord.toLowerCase(Locale.ROOT);
        final ArrayList<SuggestedWords.SuggestedWordInfo> infos = new ArrayList<>();
        final String correction = autoCorrect ? getAutoCorrection(typedWord) : null;
        if (correction != null) {
            // A score of MAX_SUGGESTIONS + 1 (4) puts the correction above every prefix match.
            infos.add(new SuggestedWords.SuggestedWordInfo(correction, "", MAX_SUGGESTIONS + 1,
                    SuggestedWords.SuggestedWordInfo.KIND_CORRECTION, WORD_LIST, -1, -1));
        }
        boolean typedWordValid = false;
        for (final String word : getWords()) {
            if (word.equals(prefix)) {
                // Set even after the list is full, because the loop always scans the whole word
                // list.
                typedWordValid = true;
            }
            // A word equal to the correction after case matching is skipped so it doesn't appear
            // twice. For example, with no correction and the matches "hello", "help", "helmet",
            // "hell", the first three get scores 3, 2, 1 and "hell" is dropped.
            if (word.startsWith(prefix) && infos.size() < MAX_SUGGESTIONS
                    && !matchCase(typedWord, word).equals(correction)) {
                infos.add(new SuggestedWords.SuggestedWordInfo(matchCase(typedWord, word), "",
                        MAX_SUGGESTIONS - infos.size(),
                        SuggestedWords.SuggestedWordInfo.KIND_CORRECTION, WORD_LIST, -1, -1));
            }
        }
        final SuggestedWords.SuggestedWordInfo typedInfo = new SuggestedWords.SuggestedWordInfo(
                typedWord, "", 0, SuggestedWords.SuggestedWordInfo.KIND_TYPED, WORD_LIST, -1, -1);
        // Suggest never fills raw suggestions or marks a result obsolete, hence the null and the
        // false.
        return new SuggestedWords(infos, null, typedInfo, typedWordValid, correction != null,
                false, SuggestedWords.INPUT_STYLE_TYPING, ++mSequenceNumber);
    }

    /**
     * The word auto-correct puts for a typed word not in the list: the list's closest word, a
     * third of the typed letters' edits away at most (the first of equally close ones), in the
     * typed word's case; null if none.
     */
    public String getAutoCorrection(final String typedWord) {
        final String typed = typedWord.toLowerCase(Locale.ROOT);
        String best = null;
        // Only distances below this bound are taken, which means at most length / 3 edits. "helo"
        // (length 4) starts the bound at 2, so one edit is allowed; a two-letter word starts it at
        // 1 and never gets a correction.
        int bestDistance = typed.length() / 3 + 1;
        for (final String word : getWords()) {
            final int distance = editDistance(typed, word);
            // The typed word is itself in the list, so there is nothing to correct.
            if (distance == 0) {
                return null;
            }
            // Strict less-than keeps the earliest of equally close words.
            if (distance < bestDistance) {
                best = word;
                bestDistance = distance;
            }
        }
        return best == null ? null : matchCase(typedWord, best);
    }

    /** Letters inserted, deleted, replaced or swapped with the next one to make a into b. */
    private static int editDistance(final String a, final String b) {
        // d[i][j] holds the distance between the first i chars of a and the first j chars of b.
        final int[][] d = new int[a.length() + 1][b.length() + 1];
        for (int i = 0; i <= a.length(); i++) {
            for (int j = 0; j <= b.length(); j++) {
                if (i == 0 || j == 0) {
                    // Against an empty prefix, every char must be inserted or deleted.
                    d[i][j] = i + j;
                    continue;
                }
                d[i][j] = Math.min(Math.min(d[i - 1][j], d[i][j - 1]) + 1,
                        d[i - 1][j - 1] + (a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1));
                // A swap of two neighbouring letters costs one edit: "teh" to "the" gives 1, not
                // 2.
                if (i > 1 && j > 1 && a.charAt(i - 1) == b.charAt(j - 2)
                        && a.charAt(i - 2) == b.charAt(j - 1)) {
                    d[i][j] = Math.min(d[i][j], d[i - 2][j - 2] + 1);
                }
            }
        }
        return d[a.length()][b.length()];
    }

    /**
     * The word a gesture over the keyboard's letters spells: the first in the list that starts
     * and ends on the path's first and last letters, whose letters the path passes in order, and
     * that holds the letters where the path turns back. Null for a path over fewer than two.
     */
    public String getGestureWord(final Keyboard keyboard, final InputPointers pointers) {
        final ArrayList<Key> keys = new ArrayList<>();
        // Every sampled point is tested against every letter key. A key equal to the last one
        // added is skipped, so consecutive points on one key add it only once.
        for (int i = 0; i < pointers.getPointerSize(); i++) {
            for (final Key key : keyboard.getSortedKeys()) {
                if (Character.isLetter(key.getCode()) && key.isOnKey(
                        pointers.getXCoordinates()[i], pointers.getYCoordinates()[i])
                        && (keys.isEmpty() || keys.get(keys.size() - 1) != key)) {
                    keys.add(key);
                }
            }
        }
        final StringBuilder path = new StringBuilder();
        final StringBuilder turns = new StringBuilder();
        for (int i = 0; i < keys.size(); i++) {
            final char letter = Character.toLowerCase((char) keys.get(i).getCode());
            path.append(letter);
            // The first and last keys are never tested for a turn, because each lacks a neighbour
            // on one side.
            if (i > 0 && i < keys.size() - 1
                    && turnsBack(keys.get(i - 1), keys.get(i), keys.get(i + 1))) {
                turns.append(letter);
            }
        }
        // A tap, or a path that stays on one key, can't pick a word.
        if (path.length() < 2) {
            return null;
        }
        for (final String word : getWords()) {
            // follows(word, path) lets the path hold extra letters the finger merely crossed,
            // while follows(turns, word) makes every turning letter count.
            if (word.charAt(0) == path.charAt(0)
                    && word.charAt(word.length() - 1) == path.charAt(path.length() - 1)
                    && follows(word, path) && follows(turns, word)) {
                // The first key's own code decides the case: an upper-case first key capitalises
                // the word's first letter. A single letter never reaches the all-caps branch.
                return matchCase(String.valueOf((char) keys.get(0).getCode()), word);
            }
        }
        return null;
    }

    /** The letters of a come in b in this order (a doubled letter once in b). */
    private static boolean follows(final CharSequence a, final CharSequence b) {
        int j = 0;
        for (int i = 0; i < a.length(); i++) {
            // j is not advanced after a match, so a doubled letter in a matches the same char in
            // b, as the "ll" of "hello" does against the path "helo".
            while (j < b.length() && b.charAt(j) != a.charAt(i)) {
                j++;
            }
            if (j == b.length()) {
                return false;
            }
        }
        return true;
    }

    /** The path from a over b to c turns by more than a right angle at b. */
    private static boolean turnsBack(final Key a, final Key b, final Key c) {
        // A negative dot product of the two steps means an angle over 90 degrees. Centres (0,0),
        // (10,0), (0,0) give 10 * -10 = -100, a turn; a straight run gives a positive product.
        return (centerX(b) - centerX(a)) * (centerX(c) - centerX(b))
                + (centerY(b) - centerY(a)) * (centerY(c) - centerY(b)) < 0;
    }

    private static int centerX(final Key key) {
        // Twice the centre, which keeps the value an integer; doubling every coordinate doesn't
        // change the sign of the product in turnsBack.
        return 2 * key.getX() + key.getWidth();
    }

    private static int centerY(final Key key) {
        return 2 * key.getY() + key.getHeight();
    }

    private static String matchCase(final String typedWord, final String word) {
        // Only typed words longer than one letter count as all caps: "HEL" gives "HELLO", but "H"
        // gives "Hello" through the next branch.
        if (typedWord.length() > 1 && typedWord.equals(typedWord.toUpperCase(Locale.ROOT))) {
            return word.toUpperCase(Locale.ROOT);
        }
        if (Character.isUpperCase(typedWord.charAt(0))) {
            return Character.toUpperCase(word.charAt(0)) + word.substring(1);
        }
        return word;
    }
}
