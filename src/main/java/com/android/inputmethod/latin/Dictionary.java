/*
 * Pairs a suggestion source with its type string; DICTIONARY_HARDCODED is one shared instance of
 * the hardcoded type.
 */
package com.android.inputmethod.latin;

/**
 * A source of suggested words, known by its type name.
 */
public class Dictionary {
    public static final String TYPE_HARDCODED = "hardcoded";
    public static final String TYPE_WORD_LIST = "wordlist";

    /** Words the code itself puts forward, such as emoji for a typed word. */
    public static final Dictionary DICTIONARY_HARDCODED = new Dictionary(TYPE_HARDCODED);

    public final String mDictType;

    public Dictionary(final String dictType) {
        mDictType = dictType;
    }
}
