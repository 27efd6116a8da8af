/*
 * Stores gesture samples in four parallel arrays that share one count, mSize. addPointer writes at
 * that index and grows all four arrays together, so entry i in each array belongs to the same
 * sample. reset only zeroes the count and keeps the arrays, so an instance can be refilled. The
 * getters hand out the backing arrays, whose length is the capacity, not the number of points.
 */
package com.android.inputmethod.latin.common;

import java.util.Arrays;

/**
 * The points of a gesture, in the order they were sampled: x, y (keyboard coordinates), pointer
 * id and time (ms since the gesture began).
 */
public final class InputPointers {
    private int[] mXCoordinates;
    private int[] mYCoordinates;
    private int[] mPointerIds;
    private int[] mTimes;
    private int mSize;

    public InputPointers(final int initialCapacity) {
        mXCoordinates = new int[initialCapacity];
        mYCoordinates = new int[initialCapacity];
        mPointerIds = new int[initialCapacity];
        mTimes = new int[initialCapacity];
    }

    public void addPointer(final int x, final int y, final int pointerId, final int time) {
        if (mSize == mXCoordinates.length) {
            // Doubles the capacity, with a minimum of 16: an instance made with capacity 0 grows
            // to 16, then to 32.
            final int capacity = Math.max(16, mSize * 2);
            mXCoordinates = Arrays.copyOf(mXCoordinates, capacity);
            mYCoordinates = Arrays.copyOf(mYCoordinates, capacity);
            mPointerIds = Arrays.copyOf(mPointerIds, capacity);
            mTimes = Arrays.copyOf(mTimes, capacity);
        }
        mXCoordinates[mSize] = x;
        mYCoordinates[mSize] = y;
        mPointerIds[mSize] = pointerId;
        mTimes[mSize] = time;
        mSize++;
    }

    /** Copies the points of another instance into this one. */
    public void set(final InputPointers other) {
        // Copies the whole arrays, including slots past other's size, so this instance takes
        // other's capacity and shares no array with it.
        mXCoordinates = Arrays.copyOf(other.mXCoordinates, other.mXCoordinates.length);
        mYCoordinates = Arrays.copyOf(other.mYCoordinates, other.mYCoordinates.length);
        mPointerIds = Arrays.copyOf(other.mPointerIds, other.mPointerIds.length);
        mTimes = Arrays.copyOf(other.mTimes, other.mTimes.length);
        mSize = other.mSize;
    }

    public void reset() {
        mSize = 0;
    }

    public int getPointerSize() {
        return mSize;
    }

    /** The backing arrays: only the first getPointerSize() entries are valid. */
    public int[] getXCoordinates() {
        return mXCoordinates;
    }

    public int[] getYCoordinates() {
        return mYCoordinates;
    }

    public int[] getPointerIds() {
        return mPointerIds;
    }

    public int[] getTimes() {
        return mTimes;
    }
}
