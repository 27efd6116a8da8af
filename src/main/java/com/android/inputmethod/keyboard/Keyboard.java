/*
 * An immutable snapshot of one loaded keyboard: its id, the size its keys fill, the common key
 * size, and the keys in reading order. Drawing and hit testing iterate the order fixed in the
 * constructor. That order also makes getKey and the detector prefer the upper-left match.
 */
package com.android.inputmethod.keyboard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** The keys of one keyboard (one element of a layout set), sorted top to bottom, left to right. */
public class Keyboard {
    public final KeyboardId mId;
    /** The size all keys take, in pixels. */
    public final int mOccupiedWidth;
    public final int mOccupiedHeight;
    /** Width and height of a letter key, the unit for gesture distances. */
    public final int mMostCommonKeyWidth;
    public final int mMostCommonKeyHeight;
    private final List<Key> mSortedKeys;

    public Keyboard(final KeyboardId id, final List<Key> keys, final int occupiedWidth,
            final int occupiedHeight, final int mostCommonKeyWidth, final int mostCommonKeyHeight) {
        mId = id;
        // Works on a copy, so the caller's list keeps its order and later changes to it do not
        // reach this keyboard.
        final ArrayList<Key> sorted = new ArrayList<>(keys);
        Collections.sort(sorted, new Comparator<Key>() {
            @Override
            public int compare(final Key a, final Key b) {
                // Sorts by row (y) first and then by x within the row: keys at (100,0) and (0,0)
                // come out with x=0 first.
                return a.getY() != b.getY()
                        ? Integer.compare(a.getY(), b.getY()) : Integer.compare(a.getX(), b.getX());
            }
        });
        mSortedKeys = Collections.unmodifiableList(sorted);
        mOccupiedWidth = occupiedWidth;
        mOccupiedHeight = occupiedHeight;
        mMostCommonKeyWidth = mostCommonKeyWidth;
        mMostCommonKeyHeight = mostCommonKeyHeight;
    }

    public List<Key> getSortedKeys() {
        return mSortedKeys;
    }

    /** The first key with this code, or null. */
    public Key getKey(final int code) {
        // A linear scan; among duplicate codes it finds the upper-left key.
        for (final Key key : mSortedKeys) {
            if (key.getCode() == code) {
                return key;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return mId.toString();
    }
}
