/*
 * Feeds every touch event into the single tracker with id 0, turning multi-finger actions into a
 * sequence in which the tracker only ever has one finger down. It reads the tracker's last
 * coordinates into a reused array to end the earlier press before starting the new one.
 */
package com.android.inputmethod.keyboard.internal;

import android.view.MotionEvent;

import com.android.inputmethod.keyboard.KeyDetector;
import com.android.inputmethod.keyboard.PointerTracker;
import com.android.inputmethod.keyboard.PointerTrackerFactory;
import com.android.inputmethod.latin.common.CoordinateUtils;

/**
 * For touch screens that cannot tell fingers apart: every event drives one tracker. A second
 * finger going down ends the first finger's key (it is typed) and starts a new one where the
 * second finger is.
 */
public final class NonDistinctMultitouchHelper {
    private static final int MAIN_POINTER_ID = 0;
    private final PointerTrackerFactory mFactory;
    private final int[] mLastCoords = CoordinateUtils.newInstance();

    public NonDistinctMultitouchHelper(final PointerTrackerFactory factory) {
        mFactory = factory;
    }

    public void processMotionEvent(final MotionEvent me, final KeyDetector keyDetector) {
        final int action = me.getActionMasked();
        // Moves use the first pointer's position; downs and ups use the pointer that changed,
        // given by the action index.
        final int index = action == MotionEvent.ACTION_MOVE ? 0 : me.getActionIndex();
        final int x = (int) me.getX(index);
        final int y = (int) me.getY(index);
        final long eventTime = me.getEventTime();
        final PointerTracker tracker = mFactory.getPointerTracker(MAIN_POINTER_ID);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                tracker.onDownEvent(x, y, eventTime, keyDetector);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                tracker.getLastCoordinates(mLastCoords);
                // The first finger's up is sent at the tracker's last known position, not at the
                // new finger's, so the key under the first finger is the one that gets typed.
                tracker.onUpEvent(CoordinateUtils.x(mLastCoords), CoordinateUtils.y(mLastCoords),
                        eventTime);
                // The up must come before this down on the same tracker, so the earlier press is
                // finished before the new one starts.
                tracker.onDownEvent(x, y, eventTime, keyDetector);
                break;
            case MotionEvent.ACTION_MOVE:
                tracker.onMoveEvent(x, y, eventTime, keyDetector);
                break;
            case MotionEvent.ACTION_UP:
                tracker.onUpEvent(x, y, eventTime);
                break;
            case MotionEvent.ACTION_CANCEL:
                tracker.onCancelEvent();
                break;
            default:
                // A finger lifted while another stays: the remaining one keeps the tracker.
                break;
        }
    }
}
