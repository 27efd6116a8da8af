/*
 * Holds one PointerTracker per pointer id together with the state they all share: the parameters
 * read once from the view's attributes, the timer handler, the drawing proxy, the key detector,
 * the action listener, the gesture switch and the time of the last batch input. Trackers are made
 * lazily and receive this factory, so they can reach that shared state through the package-private
 * getters. The listener, key detector and gesture switch may be set or changed at any time after
 * construction. The bulk methods walk every tracker ever created, whether or not its pointer is
 * down.
 */
package com.android.inputmethod.keyboard;

import android.content.res.TypedArray;
import android.util.SparseArray;

import com.android.inputmethod.keyboard.internal.DrawingProxy;
import com.android.inputmethod.keyboard.internal.TimerHandler;
import com.android.inputmethod.latin.R;

/**
 * The PointerTrackers of one keyboard view (one per pointer id) and what they share: the
 * listener, the view (DrawingProxy), its timers, key detector and the touch parameters read from
 * the view's MainKeyboardView attributes.
 */
public class PointerTrackerFactory {
    /** Touch and gesture parameters; times in ms, gesture distances in key widths. */
    static final class Params {
        /**
         * The int fields come from getInt, so an attribute missing from the TypedArray takes the
         * literal default passed beside it, for example 400 ms before key repeat starts and then
         * one repeat per 50 ms.
         */
        final int mKeyRepeatStartTimeout;
        final int mKeyRepeatInterval;
        final int mLongPressKeyTimeout;
        final int mLongPressShiftLockTimeout;
        final boolean mKeySelectionByDraggingFinger;
        final int mTouchNoiseThresholdTime;
        final int mTouchNoiseThresholdDistanceSquared;
        final int mSuppressKeyPreviewAfterBatchInputDuration;
        final float mGestureSamplingMinimumDistance;
        final int mGestureRecognitionMinimumTime;
        final int mGestureRecognitionUpdateTime;
        final int mGestureDynamicThresholdDecayDuration;
        final int mGestureDynamicTimeThresholdFrom;
        final int mGestureDynamicTimeThresholdTo;
        final float mGestureDetectFastMoveSpeedThreshold;
        final float mGestureDynamicDistanceThresholdFrom;
        final float mGestureDynamicDistanceThresholdTo;

        Params(final TypedArray a) {
            mKeyRepeatStartTimeout = a.getInt(R.styleable.MainKeyboardView_keyRepeatStartTimeout, 400);
            mKeyRepeatInterval = a.getInt(R.styleable.MainKeyboardView_keyRepeatInterval, 50);
            mLongPressKeyTimeout = a.getInt(R.styleable.MainKeyboardView_longPressKeyTimeout, 400);
            mLongPressShiftLockTimeout = a.getInt(
                    R.styleable.MainKeyboardView_longPressShiftLockTimeout, 1200);
            mKeySelectionByDraggingFinger = a.getBoolean(
                    R.styleable.MainKeyboardView_keySelectionByDraggingFinger, true);
            mTouchNoiseThresholdTime = a.getInt(
                    R.styleable.MainKeyboardView_touchNoiseThresholdTime, 0);
            // getDimension returns pixels, with 0 when unset.
            final float noise = a.getDimension(
                    R.styleable.MainKeyboardView_touchNoiseThresholdDistance, 0f);
            // Kept squared so a squared move distance can be compared without a square root; 8.5
            // px becomes 72.25, truncated to 72.
            mTouchNoiseThresholdDistanceSquared = (int) (noise * noise);
            mSuppressKeyPreviewAfterBatchInputDuration = a.getInt(
                    R.styleable.MainKeyboardView_suppressKeyPreviewAfterBatchInputDuration, 0);
            // getFraction with base 1 and parent base 1 turns both "50%" and "50%p" into 0.5; an
            // unset attribute gives 0f.
            mGestureSamplingMinimumDistance = a.getFraction(
                    R.styleable.MainKeyboardView_gestureSamplingMinimumDistance, 1, 1, 0f);
            mGestureRecognitionMinimumTime = a.getInt(
                    R.styleable.MainKeyboardView_gestureRecognitionMinimumTime, 0);
            mGestureRecognitionUpdateTime = a.getInt(
                    R.styleable.MainKeyboardView_gestureRecognitionUpdateTime, 0);
            mGestureDynamicThresholdDecayDuration = a.getInt(
                    R.styleable.MainKeyboardView_gestureDynamicThresholdDecayDuration, 0);
            mGestureDynamicTimeThresholdFrom = a.getInt(
                    R.styleable.MainKeyboardView_gestureDynamicTimeThresholdFrom, 0);
            mGestureDynamicTimeThresholdTo = a.getInt(
                    R.styleable.MainKeyboardView_gestureDynamicTimeThresholdTo, 0);
            mGestureDetectFastMoveSpeedThreshold = a.getFraction(
                    R.styleable.MainKeyboardView_gestureDetectFastMoveSpeedThreshold, 1, 1, 0f);
            mGestureDynamicDistanceThresholdFrom = a.getFraction(
                    R.styleable.MainKeyboardView_gestureDynamicDistanceThresholdFrom, 1, 1, 0f);
            mGestureDynamicDistanceThresholdTo = a.getFraction(
                    R.styleable.MainKeyboardView_gestureDynamicDistanceThresholdTo, 1, 1, 0f);
        }
    }

    /**
     * Read once in the constructor; the factory keeps no reference to the TypedArray itself.
     */
    private final Params mParams;
    private final TimerHandler mTimerHandler;
    private final DrawingProxy mDrawingProxy;
    /**
     * Keyed by pointer id; entries are added by getPointerTracker and never removed here.
     */
    private final SparseArray<PointerTracker> mTrackers = new SparseArray<>();
    /**
     * Null until setKeyDetector is called.
     */
    private KeyDetector mKeyDetector;
    private KeyboardActionListener mListener = KeyboardActionListener.EMPTY_LISTENER;
    private boolean mGestureHandlingEnabled;
    /**
     * Half of Long.MIN_VALUE: far in the past, yet any non-negative time minus it still fits in a
     * long, which Long.MIN_VALUE itself would not.
     */
    private long mLastBatchInputTime = Long.MIN_VALUE / 2;

    /** Reads the touch parameters from the view's MainKeyboardView attributes (not recycled here). */
    public PointerTrackerFactory(final TypedArray mainKeyboardViewAttr,
            final TimerHandler timerHandler, final DrawingProxy drawingProxy) {
        mParams = new Params(mainKeyboardViewAttr);
        mTimerHandler = timerHandler;
        mDrawingProxy = drawingProxy;
    }

    Params getParams() {
        return mParams;
    }

    TimerHandler getTimerHandler() {
        return mTimerHandler;
    }

    DrawingProxy getDrawingProxy() {
        return mDrawingProxy;
    }

    KeyboardActionListener getKeyboardActionListener() {
        return mListener;
    }

    public void setKeyboardActionListener(final KeyboardActionListener listener) {
        mListener = listener;
    }

    public void setKeyDetector(final KeyDetector keyDetector) {
        mKeyDetector = keyDetector;
    }

    public KeyDetector getKeyDetector() {
        return mKeyDetector;
    }

    /** Gestures start only on letters, and only when enabled here. */
    public void setGestureHandlingEnabled(final boolean enabled) {
        mGestureHandlingEnabled = enabled;
    }

    boolean isGestureHandlingEnabled() {
        return mGestureHandlingEnabled;
    }

    long getLastBatchInputTime() {
        return mLastBatchInputTime;
    }

    void setLastBatchInputTime(final long time) {
        mLastBatchInputTime = time;
    }

    /** The tracker of the pointer id, made on first use. */
    public PointerTracker getPointerTracker(final int pointerId) {
        // A given id always maps to the same tracker, so state kept in a tracker lives on between
        // touches of that id.
        PointerTracker tracker = mTrackers.get(pointerId);
        if (tracker == null) {
            tracker = new PointerTracker(pointerId, this);
            mTrackers.put(pointerId, tracker);
        }
        return tracker;
    }

    public int getActivePointerTrackerCount() {
        int count = 0;
        for (int i = 0; i < mTrackers.size(); i++) {
            // Trackers that were lifted stay in the map, so only isDown decides what counts; with
            // no trackers yet the result is 0.
            if (mTrackers.valueAt(i).isDown()) {
                count++;
            }
        }
        return count;
    }

    public void setReleasedKeyGraphicsToAllKeys() {
        for (int i = 0; i < mTrackers.size(); i++) {
            mTrackers.valueAt(i).setReleasedKeyGraphics();
        }
    }

    public void dismissAllMoreKeysPanels() {
        for (int i = 0; i < mTrackers.size(); i++) {
            mTrackers.valueAt(i).dismissMoreKeysPanel();
        }
    }

    public void cancelAllPointerTrackers() {
        for (int i = 0; i < mTrackers.size(); i++) {
            mTrackers.valueAt(i).cancelTracking();
        }
    }
}
