/*
 * Maps a touch in view coordinates to a Key of the current keyboard: it first shifts the point by
 * the corrections given to setKeyboard, then tests the keyboard's sorted keys. The hysteresis
 * distances are fixed at construction and only handed out squared, so callers can compare them
 * with squared distances and need no square root. Until setKeyboard is called, detectHitKey
 * returns null.
 */
package com.android.inputmethod.keyboard;

/** Finds the key under a touch point, with the view's offsets and hysteresis. */
public class KeyDetector {
    private final int mKeyHysteresisDistanceSquared;
    private final int mKeyHysteresisDistanceForSlidingModifierSquared;
    private Keyboard mKeyboard;
    private int mCorrectionX;
    private int mCorrectionY;

    public KeyDetector(final float keyHysteresisDistance,
            final float keyHysteresisDistanceForSlidingModifier) {
        // Squared, then truncated: a distance of 10.5 gives 110 (from 110.25).
        mKeyHysteresisDistanceSquared = (int) (keyHysteresisDistance * keyHysteresisDistance);
        mKeyHysteresisDistanceForSlidingModifierSquared = (int) (
                keyHysteresisDistanceForSlidingModifier * keyHysteresisDistanceForSlidingModifier);
    }

    /** correctionX/Y are added to view coordinates to get keyboard coordinates. */
    public void setKeyboard(final Keyboard keyboard, final float correctionX,
            final float correctionY) {
        mKeyboard = keyboard;
        // The casts drop fractions toward zero, so 12.8 becomes 12.
        mCorrectionX = (int) correctionX;
        mCorrectionY = (int) correctionY;
    }

    public Keyboard getKeyboard() {
        return mKeyboard;
    }

    public int getTouchX(final int x) {
        return x + mCorrectionX;
    }

    public int getTouchY(final int y) {
        return y + mCorrectionY;
    }

    /**
     * How far (squared) a finger may leave the key it is on before another key takes over; a slide
     * from a modifier key has its own distance.
     */
    public int getKeyHysteresisDistanceSquared(final boolean isSlidingFromModifier) {
        return isSlidingFromModifier
                ? mKeyHysteresisDistanceForSlidingModifierSquared : mKeyHysteresisDistanceSquared;
    }

    /**
     * The key under the view point (x, y): the key containing it, else the nearest one within a
     * key's height below or above the keys (a touch just off the edge), else null.
     */
    public Key detectHitKey(final int x, final int y) {
        if (mKeyboard == null) {
            return null;
        }
        final int touchX = getTouchX(x);
        final int touchY = getTouchY(y);
        Key nearest = null;
        int nearestDistance = Integer.MAX_VALUE;
        for (final Key key : mKeyboard.getSortedKeys()) {
            if (key.isSpacer()) {
                continue;
            }
            // Keys come in top-to-bottom, left-to-right order, so the first key that contains the
            // point wins.
            if (key.isOnKey(touchX, touchY)) {
                return key;
            }
            final int distance = key.squaredDistanceToEdge(touchX, touchY);
            // The strict less-than keeps the earlier key on a tie.
            if (distance < nearestDistance) {
                nearestDistance = distance;
                nearest = key;
            }
        }
        final int limit = mKeyboard.mMostCommonKeyHeight;
        // With a common key height of 50, a touch up to 50 px from the nearest key (2500 squared)
        // still hits it; anything farther gives null.
        return nearestDistance <= limit * limit ? nearest : null;
    }
}
