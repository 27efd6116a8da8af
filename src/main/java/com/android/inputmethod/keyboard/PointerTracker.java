/*
 * Runs one finger's touch from down to up as a small state machine. onDownEvent resets every flag
 * and presses the hit key. onMoveEvent then feeds an open long-press panel, grows a gesture, or
 * slides between keys, and onUpEvent finishes whichever of these is active. Timers from the shared
 * TimerHandler call back into onLongPressed, onKeyRepeat and updateBatchInputByTimer. Listener,
 * drawing proxy, timer and parameters are fetched from the factory on each use, so its current
 * settings always apply.
 */
package com.android.inputmethod.keyboard;

import android.view.MotionEvent;

import com.android.inputmethod.keyboard.internal.DrawingProxy;
import com.android.inputmethod.keyboard.internal.TimerHandler;
import com.android.inputmethod.latin.common.Constants;
import com.android.inputmethod.latin.common.CoordinateUtils;
import com.android.inputmethod.latin.common.InputPointers;

/**
 * Follows one finger (pointer id) on a keyboard view and turns its moves into key presses,
 * typed codes, key repeats, long-press panels and gestures, reported to the factory's
 * KeyboardActionListener. Coordinates are the view's; the KeyDetector maps them to keys.
 */
public final class PointerTracker {
    private final int mPointerId;
    private final PointerTrackerFactory mFactory;

    /**
     * Captured on down and reused by onUpEvent, sendKey and gesture sampling, which get no
     * detector of their own.
     */
    private KeyDetector mKeyDetector;
    /**
     * The key drawn pressed and typed on release; null when the finger is over no key, has handed
     * off to a panel, or is gesturing.
     */
    private Key mCurrentKey;
    /** The key the finger went down on. */
    private Key mDownKey;
    /**
     * False between an up or cancel and the next down; moves and ups are ignored then.
     */
    private boolean mIsDown;
    /**
     * Last accepted position in view coordinates; a move dropped as touch noise does not update
     * it.
     */
    private int mLastX;
    private int mLastY;
    private long mDownTime;
    /** The key's code was already sent (long press) or the touch was cancelled. */
    private boolean mKeyAlreadyProcessed;
    /**
     * Set once a repeat has typed the key, so the release does not type it once more.
     */
    private boolean mIsRepeating;
    private boolean mIsInSlidingKeyInput;
    /**
     * Once set, it stays set for the rest of the touch; it drives the sliding preview and
     * onFinishSlidingInput on release.
     */
    private boolean mIsSlidingFromModifier;
    /**
     * While non-null, this finger's events go to the panel instead of to keys.
     */
    private MoreKeysPanel mMoreKeysPanel;

    /** The touch began on a letter while gestures are on: it may turn into a gesture. */
    private boolean mMayBeGesture;
    /** Went down while the user was typing: only a fast move makes it a gesture. */
    private boolean mDownWhileTyping;
    /**
     * True from startBatchInput until up or cancel: key handling stops and the points go to the
     * listener as a gesture.
     */
    private boolean mInBatchInput;
    /**
     * Sample times are stored in ms since mDownTime.
     */
    private final InputPointers mGesturePoints = new InputPointers(64);
    /**
     * Position of the last kept sample, measured against for the minimum sampling distance in
     * addGesturePoint.
     */
    private int mLastSampleX;
    private int mLastSampleY;
    /**
     * Zero after startBatchInput, so the first move in a gesture always sends an update.
     */
    private long mLastBatchUpdateTime;

    PointerTracker(final int pointerId, final PointerTrackerFactory factory) {
        mPointerId = pointerId;
        mFactory = factory;
    }

    public int getPointerId() {
        return mPointerId;
    }

    public Key getKey() {
        return mCurrentKey;
    }

    /** The key the finger went down on. */
    public Key getDownKey() {
        return mDownKey;
    }

    boolean isDown() {
        return mIsDown;
    }

    public boolean isInBatchInput() {
        return mInBatchInput;
    }

    /** The gesture's points so far, in keyboard coordinates. */
    public InputPointers getGesturePoints() {
        return mGesturePoints;
    }

    public void getLastCoordinates(final int[] outCoords) {
        CoordinateUtils.set(outCoords, mLastX, mLastY);
    }

    /** Hands the event to the trackers of its pointers: a move goes to every pointer's tracker. */
    public void processMotionEvent(final MotionEvent me, final KeyDetector keyDetector) {
        final int action = me.getActionMasked();
        final long eventTime = me.getEventTime();
        // ACTION_MOVE carries every pointer's position, so each tracker gets its own coordinates;
        // only downs and ups use the action index.
        if (action == MotionEvent.ACTION_MOVE) {
            for (int i = 0; i < me.getPointerCount(); i++) {
                mFactory.getPointerTracker(me.getPointerId(i)).onMoveEvent(
                        (int) me.getX(i), (int) me.getY(i), eventTime, keyDetector);
            }
            return;
        }
        final int index = me.getActionIndex();
        final int x = (int) me.getX(index);
        final int y = (int) me.getY(index);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                onDownEvent(x, y, eventTime, keyDetector);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                onUpEvent(x, y, eventTime);
                break;
            case MotionEvent.ACTION_CANCEL:
                // Cancel stops only this tracker; other fingers are not touched here.
                onCancelEvent();
                break;
        }
    }

    private KeyboardActionListener listener() {
        return mFactory.getKeyboardActionListener();
    }

    private DrawingProxy proxy() {
        return mFactory.getDrawingProxy();
    }

    private TimerHandler timer() {
        return mFactory.getTimerHandler();
    }

    private PointerTrackerFactory.Params params() {
        return mFactory.getParams();
    }

    private boolean withPreview(final long eventTime) {
        // Key previews stay off for a while after a gesture ends. Example: gesture ended at 1000
        // ms with a 200 ms suppress duration; a press at 1100 ms gets no preview, one at 1200 ms
        // does.
        return eventTime - mFactory.getLastBatchInputTime()
                >= params().mSuppressKeyPreviewAfterBatchInputDuration;
    }

    public void onDownEvent(final int x, final int y, final long eventTime,
            final KeyDetector keyDetector) {
        // Stored because an up event carries no detector of its own.
        mKeyDetector = keyDetector;
        // A new finger closes a panel another finger opened.
        mFactory.dismissAllMoreKeysPanels();
        mIsDown = true;
        mDownTime = eventTime;
        mLastX = x;
        mLastY = y;
        // Every per-touch flag is reset here, so nothing from an earlier touch on this tracker
        // carries over.
        mKeyAlreadyProcessed = false;
        mIsRepeating = false;
        mIsInSlidingKeyInput = false;
        mIsSlidingFromModifier = false;
        mInBatchInput = false;
        final Key key = keyDetector.detectHitKey(x, y);
        mCurrentKey = key;
        mDownKey = key;
        // One active tracker means no other finger is down; only then can the touch become a
        // gesture, and the listener is told whether this press stands alone.
        final boolean isSinglePointer = mFactory.getActivePointerTrackerCount() == 1;
        // Character.isLetter on the key code rules out non-letter keys such as digits and
        // punctuation.
        mMayBeGesture = mFactory.isGestureHandlingEnabled() && isSinglePointer && key != null
                && Character.isLetter(key.getCode());
        mDownWhileTyping = timer().isTypingState();
        mGesturePoints.reset();
        // The down point is always kept (forced), so the gesture starts on the first key.
        if (mMayBeGesture) {
            addGesturePoint(x, y, eventTime, true);
        }
        // A touch between keys presses nothing and starts no timers; mMayBeGesture is already
        // false in that case.
        if (key == null) {
            return;
        }
        // The listener hears of the press first, then the timers start, then the key is drawn
        // pressed with its preview.
        listener().onPressKey(key.getCode(), 0, isSinglePointer);
        startKeyTimers(key);
        proxy().onKeyPressed(key, withPreview(eventTime));
    }

    private void startKeyTimers(final Key key) {
        if (key.isRepeatable()) {
            // The first repeat comes after the start timeout with count 1; onKeyRepeat schedules
            // the rest at the repeat interval.
            timer().startKeyRepeatTimer(this, 1, params().mKeyRepeatStartTimeout);
        } else if (key.isShift()) {
            timer().startLongPressTimer(this, params().mLongPressShiftLockTimeout);
        } else {
            // The view tells what a held key shows: its more keys, or a popup of its own.
            timer().startLongPressTimer(this, params().mLongPressKeyTimeout);
        }
    }

    private void cancelKeyTimers() {
        // Called whenever the pressed key changes or the touch ends, so no stale timer fires for a
        // key the finger has left.
        timer().cancelLongPressTimers();
        timer().cancelKeyRepeatTimers();
    }

    public void onMoveEvent(final int x, final int y, final long eventTime,
            final KeyDetector keyDetector) {
        if (!mIsDown) {
            return;
        }
        // An open panel takes priority over everything else; positions still update so a later up
        // uses them.
        if (mMoreKeysPanel != null) {
            mMoreKeysPanel.onMoveEvent(mMoreKeysPanel.translateX(x), mMoreKeysPanel.translateY(y),
                    mPointerId, eventTime);
            mLastX = x;
            mLastY = y;
            return;
        }
        // After a long press or cancel, further moves of this touch do nothing.
        if (mKeyAlreadyProcessed) {
            return;
        }
        // Samples are collected even before a gesture starts, so mayStartBatchInput can measure
        // the distance travelled.
        if (mMayBeGesture) {
            addGesturePoint(x, y, eventTime, false);
            if (!mInBatchInput && mayStartBatchInput(x, y, eventTime)) {
                startBatchInput();
            }
            if (mInBatchInput) {
                mLastX = x;
                mLastY = y;
                // Updates are limited to one per recognition update time; the timer restarted
                // below covers a finger that stops moving.
                if (eventTime - mLastBatchUpdateTime >= params().mGestureRecognitionUpdateTime) {
                    updateBatchInputByTimer(eventTime);
                }
                timer().startUpdateBatchInputTimer(this);
                proxy().showGestureTrail(this, true);
                return;
            }
        }
        final int dx = x - mLastX;
        final int dy = y - mLastY;
        // Both conditions must hold, so a small move is ignored only early in the touch; with a 10
        // px distance (100 squared), a 6,6 move (72) counts as noise only before the time
        // threshold.
        if (dx * dx + dy * dy < params().mTouchNoiseThresholdDistanceSquared
                && eventTime - mDownTime < params().mTouchNoiseThresholdTime) {
            // A jitter right after the touch: the finger stays on its key.
            return;
        }
        mLastX = x;
        mLastY = y;
        final Key oldKey = mCurrentKey;
        final Key newKey = keyDetector.detectHitKey(x, y);
        // Hysteresis keeps the old key while the finger is still near its edge, which stops the
        // key flickering at borders.
        if (newKey == oldKey || (oldKey != null && isInHysteresis(oldKey, x, y, keyDetector))) {
            if (mIsSlidingFromModifier) {
                proxy().showSlidingKeyInputPreview(this);
            }
            return;
        }
        // The finger has truly changed keys: old timers stop, and the old key is released with
        // animation and reported to the listener.
        cancelKeyTimers();
        if (oldKey != null) {
            proxy().onKeyReleased(oldKey, true);
            listener().onReleaseKey(oldKey.getCode(), true);
            // The |= keeps the flag set even after the finger slides on to ordinary keys.
            mIsSlidingFromModifier |= oldKey.isModifier();
        }
        mIsInSlidingKeyInput = true;
        mIsRepeating = false;
        // With dragging selection off, the finger slides over keys without pressing them, and the
        // release types nothing.
        mCurrentKey = params().mKeySelectionByDraggingFinger ? newKey : null;
        if (mCurrentKey != null) {
            listener().onPressKey(mCurrentKey.getCode(), 0, true);
            startKeyTimers(mCurrentKey);
            proxy().onKeyPressed(mCurrentKey, withPreview(eventTime));
        }
        if (mIsSlidingFromModifier) {
            proxy().showSlidingKeyInputPreview(this);
        }
    }

    private static boolean isInHysteresis(final Key key, final int x, final int y,
            final KeyDetector keyDetector) {
        // Squared values avoid a square root; the detector picks the distance by whether the key
        // is a modifier.
        return key.squaredDistanceToEdge(keyDetector.getTouchX(x), keyDetector.getTouchY(y))
                < keyDetector.getKeyHysteresisDistanceSquared(key.isModifier());
    }

    public void onUpEvent(final int x, final int y, final long eventTime) {
        if (!mIsDown) {
            return;
        }
        // The finger may have moved since the last move event.
        onMoveEvent(x, y, eventTime, mKeyDetector);
        // mIsDown is cleared only after that final move, so the move is still processed.
        mIsDown = false;
        cancelKeyTimers();
        // The panel is forgotten before it gets the up, so this tracker is finished with it even
        // if the panel's own handling dismisses it.
        if (mMoreKeysPanel != null) {
            final MoreKeysPanel panel = mMoreKeysPanel;
            mMoreKeysPanel = null;
            panel.onUpEvent(panel.translateX(x), panel.translateY(y), mPointerId, eventTime);
            return;
        }
        if (mInBatchInput) {
            // The up point is forced in so the gesture ends where the finger lifted; the end time
            // then mutes key previews for a while (see withPreview).
            addGesturePoint(x, y, eventTime, true);
            mInBatchInput = false;
            timer().cancelUpdateBatchInputTimer();
            mFactory.setLastBatchInputTime(eventTime);
            listener().onEndBatchInput(mGesturePoints);
            proxy().showGestureTrail(this, false);
            return;
        }
        if (mIsSlidingFromModifier) {
            proxy().showSlidingKeyInputPreview(null);
        }
        final Key key = mCurrentKey;
        mCurrentKey = null;
        // Ending off every key, or after dragging with selection off, types nothing.
        if (key == null) {
            return;
        }
        proxy().onKeyReleased(key, true);
        // A key already handled by long press or repeat is only released, not typed again.
        if (!mKeyAlreadyProcessed && !mIsRepeating) {
            sendKey(key, x, y, false);
        }
        listener().onReleaseKey(key.getCode(), false);
        if (mIsSlidingFromModifier) {
            listener().onFinishSlidingInput();
        }
    }

    private void sendKey(final Key key, final int x, final int y, final boolean isKeyRepeat) {
        if (key.getCode() == Constants.CODE_OUTPUT_TEXT) {
            listener().onTextInput(key.getOutputText());
        } else {
            // Codes carry the touch in keyboard coordinates; a repeat passes the last move
            // position.
            listener().onCodeInput(key.getCode(), mKeyDetector.getTouchX(x),
                    mKeyDetector.getTouchY(y), isKeyRepeat);
        }
        // Letters start the typing state, which makes the next touch's gesture check demand a fast
        // move.
        if (Constants.isLetterCode(key.getCode())) {
            timer().startTypingStateTimer();
        }
    }

    public void onCancelEvent() {
        cancelTracking();
    }

    /** Stops this touch: no more codes until the next down. */
    void cancelTracking() {
        cancelKeyTimers();
        dismissMoreKeysPanel();
        if (mInBatchInput) {
            mInBatchInput = false;
            timer().cancelUpdateBatchInputTimer();
            listener().onCancelBatchInput();
            proxy().showGestureTrail(this, false);
        }
        if (mIsSlidingFromModifier) {
            proxy().showSlidingKeyInputPreview(null);
            mIsSlidingFromModifier = false;
        }
        if (mCurrentKey != null) {
            proxy().onKeyReleased(mCurrentKey, false);
            listener().onReleaseKey(mCurrentKey.getCode(), false);
            mCurrentKey = null;
        }
        // Together with mIsDown false, this makes every later event of this touch a no-op.
        mKeyAlreadyProcessed = true;
        mIsDown = false;
    }

    void setReleasedKeyGraphics() {
        // Only the drawing changes; the tracker keeps its key and state.
        if (mCurrentKey != null) {
            proxy().onKeyReleased(mCurrentKey, false);
        }
    }

    void dismissMoreKeysPanel() {
        if (mMoreKeysPanel != null) {
            mMoreKeysPanel.dismissMoreKeysPanel();
            mMoreKeysPanel = null;
        }
    }

    /** Long press: caps lock on shift, else what the view shows for the key takes the finger. */
    public void onLongPressed() {
        final Key key = mCurrentKey;
        // No long press happens over empty space or during a gesture.
        if (key == null || mInBatchInput) {
            return;
        }
        if (key.isShift()) {
            // The shift key stays current, so the release still draws it up and reports
            // onReleaseKey but sends no code.
            mKeyAlreadyProcessed = true;
            listener().onCodeInput(Constants.CODE_CAPSLOCK, Constants.NOT_A_COORDINATE,
                    Constants.NOT_A_COORDINATE, false);
            return;
        }
        final MoreKeysPanel panel = proxy().showMoreKeysKeyboard(key, this);
        // A null panel leaves the touch as it was, so the release still types the key.
        if (panel == null) {
            return;
        }
        // The key is released and the finger handed off: the panel gets a down at the last
        // position. Uptime is the clock that MotionEvent event times use.
        mMayBeGesture = false;
        mKeyAlreadyProcessed = true;
        mCurrentKey = null;
        proxy().onKeyReleased(key, false);
        listener().onReleaseKey(key.getCode(), false);
        mMoreKeysPanel = panel;
        panel.onDownEvent(panel.translateX(mLastX), panel.translateY(mLastY), mPointerId,
                android.os.SystemClock.uptimeMillis());
    }

    /** A repeating key (delete) held down types again. */
    public void onKeyRepeat(final int repeatCount) {
        final Key key = mCurrentKey;
        if (key == null) {
            return;
        }
        // Each repeat presses and sends again and schedules the next with count + 1, so the chain
        // runs until a move or up cancels the timers.
        mIsRepeating = true;
        listener().onPressKey(key.getCode(), repeatCount, true);
        sendKey(key, mLastX, mLastY, true);
        timer().startKeyRepeatTimer(this, repeatCount + 1, params().mKeyRepeatInterval);
    }

    private void addGesturePoint(final int x, final int y, final long eventTime,
            final boolean force) {
        final int dx = x - mLastSampleX;
        final int dy = y - mLastSampleY;
        // Minimum spacing is a fraction of the common key width; for example 0.1 × 100 px = 10 px,
        // so a 6,6 move (72 < 100) is dropped unless forced.
        final int minDistance = (int) (params().mGestureSamplingMinimumDistance * keyWidth());
        if (!force && dx * dx + dy * dy < minDistance * minDistance) {
            return;
        }
        mLastSampleX = x;
        mLastSampleY = y;
        // Stored in keyboard coordinates, with the time taken relative to the down.
        mGesturePoints.addPointer(mKeyDetector.getTouchX(x), mKeyDetector.getTouchY(y),
                mPointerId, (int) (eventTime - mDownTime));
    }

    private int keyWidth() {
        final Keyboard keyboard = mKeyDetector.getKeyboard();
        // Zero without a keyboard, which also brings every key-width threshold down to zero.
        return keyboard == null ? 0 : keyboard.mMostCommonKeyWidth;
    }

    /**
     * A gesture starts once the finger has left its first key, the gesture is old enough, and it
     * has travelled a distance (in key widths) that shrinks from "from" to "to" as time passes.
     */
    private boolean mayStartBatchInput(final int x, final int y, final long eventTime) {
        final PointerTrackerFactory.Params p = params();
        final long elapsed = eventTime - mDownTime;
        // A touch younger than the minimum time never starts a gesture.
        if (elapsed < p.mGestureRecognitionMinimumTime) {
            return false;
        }
        final Key key = mKeyDetector.detectHitKey(x, y);
        // A finger still on its down key, or off all keys, does not start a gesture yet.
        if (key == null || key == mDownKey) {
            return false;
        }
        // decay runs from 0 to 1 over the decay duration; a non-positive duration makes it 1 at
        // once, so the "to" values apply.
        final float decay = p.mGestureDynamicThresholdDecayDuration <= 0 ? 1f
                : Math.min(1f, elapsed / (float) p.mGestureDynamicThresholdDecayDuration);
        // The time threshold is interpolated the same way.
        if (elapsed < p.mGestureDynamicTimeThresholdFrom
                + (p.mGestureDynamicTimeThresholdTo - p.mGestureDynamicTimeThresholdFrom) * decay) {
            return false;
        }
        // Example: from 2.0 to 0.5 key widths, duration 400 ms, elapsed 200 ms: decay 0.5,
        // threshold 1.25 key widths, or 125 px for 100 px keys.
        final float threshold = (p.mGestureDynamicDistanceThresholdFrom
                + (p.mGestureDynamicDistanceThresholdTo - p.mGestureDynamicDistanceThresholdFrom)
                * decay) * keyWidth();
        final int[] xs = mGesturePoints.getXCoordinates();
        final int[] ys = mGesturePoints.getYCoordinates();
        float travelled = 0;
        // Travel is the path length through the kept samples, not the straight distance from the
        // down point.
        for (int i = 1; i < mGesturePoints.getPointerSize(); i++) {
            travelled += (float) Math.hypot(xs[i] - xs[i - 1], ys[i] - ys[i - 1]);
        }
        // Speed is in px per second: 300 px in 500 ms is 600 px/s, compared with the threshold in
        // key widths per second.
        if (mDownWhileTyping && travelled * 1000f / Math.max(1, elapsed)
                < p.mGestureDetectFastMoveSpeedThreshold * keyWidth()) {
            // Slow moves right after typing are typing, not a gesture.
            return false;
        }
        return travelled >= threshold;
    }

    private void startBatchInput() {
        mInBatchInput = true;
        // A pending long press or repeat must not fire during the gesture, and the key pressed at
        // down is drawn released without being typed.
        cancelKeyTimers();
        if (mCurrentKey != null) {
            proxy().onKeyReleased(mCurrentKey, false);
            mCurrentKey = null;
        }
        listener().onStartBatchInput();
        mLastBatchUpdateTime = 0;
    }

    /** Sends the gesture so far (on moves, and by the timer while the finger rests). */
    public void updateBatchInputByTimer(final long eventTime) {
        // A timer can call back after the gesture has ended; such calls do nothing.
        if (!mInBatchInput) {
            return;
        }
        mLastBatchUpdateTime = eventTime;
        listener().onUpdateBatchInput(mGesturePoints);
    }
}
