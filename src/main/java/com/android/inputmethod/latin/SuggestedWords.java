/*
 * Carries the result of one suggestion pass: an ordered list of SuggestedWordInfo entries, the
 * typed word's own entry, and the flags and sequence number a receiver reads to judge it. The
 * lists are stored as given, not copied, so a caller that changes its list afterwards changes this
 * object too. A single empty instance is shared wherever there is nothing to show.
 */
package com.android.inputmethod.latin;

import java.util.ArrayList;

/**
 * The words shown in a suggestion strip, with the typed word they were made for.
 */
public class SuggestedWords {
    public static final int INPUT_STYLE_NONE = 0;
    public static final int INPUT_STYLE_TYPING = 1;
    public static final int NOT_A_SEQUENCE_NUMBER = -1;

    /**
     * One shared object whose typed-word entry is null and whose sequence number is
     * NOT_A_SEQUENCE_NUMBER, so code reading either must allow for these.
     */
    private static final SuggestedWords EMPTY = new SuggestedWords(
            new ArrayList<SuggestedWordInfo>(), null, null, false, false, false,
            INPUT_STYLE_NONE, NOT_A_SEQUENCE_NUMBER);

    public final boolean mTypedWordValid;
    public final boolean mWillAutoCorrect;
    public final boolean mIsObsoleteSuggestions;
    public final int mInputStyle;
    public final int mSequenceNumber;
    /**
     * The indexes taken by getLabel and getInfo refer to this list's order.
     */
    protected final ArrayList<SuggestedWordInfo> mSuggestedWordInfoList;
    /**
     * May be null, as in the empty instance; Suggest also always passes null.
     */
    public final ArrayList<SuggestedWordInfo> mRawSuggestions;
    private final SuggestedWordInfo mTypedWordInfo;

    public SuggestedWords(final ArrayList<SuggestedWordInfo> suggestedWordInfoList,
                          final ArrayList<SuggestedWordInfo> rawSuggestions,
                          final SuggestedWordInfo typedWordInfo,
                          final boolean typedWordValid,
                          final boolean willAutoCorrect,
                          final boolean isObsoleteSuggestions,
                          final int inputStyle,
                          final int sequenceNumber) {
        mSuggestedWordInfoList = suggestedWordInfoList;
        mRawSuggestions = rawSuggestions;
        mTypedWordInfo = typedWordInfo;
        mTypedWordValid = typedWordValid;
        mWillAutoCorrect = willAutoCorrect;
        mIsObsoleteSuggestions = isObsoleteSuggestions;
        mInputStyle = inputStyle;
        mSequenceNumber = sequenceNumber;
    }

    public static SuggestedWords getEmptyInstance() {
        return EMPTY;
    }

    /**
     * Only the suggestion list counts; the typed-word entry is not part of the size.
     */
    public boolean isEmpty() {
        return mSuggestedWordInfoList.isEmpty();
    }

    public int size() {
        return mSuggestedWordInfoList.size();
    }

    public String getLabel(final int index) {
        // An index outside 0 to size() - 1 throws IndexOutOfBoundsException from the list.
        return mSuggestedWordInfoList.get(index).mWord;
    }

    public SuggestedWordInfo getInfo(final int index) {
        return mSuggestedWordInfoList.get(index);
    }

    public SuggestedWordInfo getTypedWordInfo() {
        return mTypedWordInfo;
    }

    /**
     * One suggested word and where it came from.
     */
    public static class SuggestedWordInfo {
        public static final int KIND_TYPED = 0;
        public static final int KIND_CORRECTION = 1;

        public final String mWord;
        public final String mPrevWordsContext;
        /**
         * In Suggest, higher ranks first: the correction gets 4, prefix matches 3, 2, 1, and the
         * typed word 0.
         */
        public final int mScore;
        public final int mKind;
        public final Dictionary mSourceDict;
        /**
         * Suggest passes -1 for this field and the next one.
         */
        public final int mIndexOfTouchPointOfSecondWord;
        public final int mAutoCommitFirstWordConfidence;

        public SuggestedWordInfo(final String word, final String prevWordsContext, final int score,
                                 final int kind, final Dictionary sourceDict,
                                 final int indexOfTouchPointOfSecondWord,
                                 final int autoCommitFirstWordConfidence) {
            mWord = word;
            mPrevWordsContext = prevWordsContext;
            mScore = score;
            mKind = kind;
            mSourceDict = sourceDict;
            mIndexOfTouchPointOfSecondWord = indexOfTouchPointOfSecondWord;
            mAutoCommitFirstWordConfidence = autoCommitFirstWordConfidence;
        }

        @Override
        public String toString() {
            // Returns only the word, so a printed list of these shows just the words.
            return mWord;
        }
    }
}
