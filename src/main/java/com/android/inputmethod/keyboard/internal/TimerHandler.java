/*
 * Runs delayed keyboard work on the main thread by posting messages to itself: each kind of work
 * has its own what code, and scheduling, cancelling and checking a kind all go through that code.
 * Some states are nothing but a pending message: the user is typing while an expiry message waits,
 * and a key repeat is under way while a repeat message waits. When a message fires, handleMessage
 * calls back into the PointerTracker carried in the message or into the DrawingProxy owner.
 */
package com.android.inputmethod.keyboard.internal;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.android.inputmethod.keyboard.Key;
import com.android.inputmethod.keyboard.PointerTracker;

/**
 * The delayed work of a keyboard view: long press, key repeat, the delayed end of a key preview,
 * the typing state and periodic gesture updates.
 */
public class TimerHandler extends Handler {
    private static final int MSG_LONGPRESS_KEY = 1;
    private static final int MSG_REPEAT_KEY = 2;
    private static final int MSG_DISMISS_KEY_PREVIEW = 3;
    private static final int MSG_TYPING_STATE_EXPIRED = 4;
    private static final int MSG_UPDATE_BATCH_INPUT = 5;

    private final DrawingProxy mOwner;
    private final int mTypingIdleTimeout;
    private final int mGestureRecognitionUpdateTime;

    /**
     * @param owner the view whose previews and typing animation this handler drives
     * @param typingIdleTimeout ms after a typed key during which the user counts as typing
     *     (0: never); a gesture cannot start while typing
     * @param gestureRecognitionUpdateTime ms between gesture updates while the finger rests
     *     (0: only on moves)
     */
    public TimerHandler(final DrawingProxy owner, final int typingIdleTimeout,
            final int gestureRecognitionUpdateTime) {
        // Bound to the main looper whichever thread builds it, so every callback runs on the UI
        // thread alongside the views.
        super(Looper.getMainLooper());
        mOwner = owner;
        mTypingIdleTimeout = typingIdleTimeout;
        mGestureRecognitionUpdateTime = gestureRecognitionUpdateTime;
    }

    @Override
    public void handleMessage(final Message msg) {
        switch (msg.what) {
            case MSG_LONGPRESS_KEY:
                ((PointerTracker) msg.obj).onLongPressed();
                break;
            case MSG_REPEAT_KEY:
                ((PointerTracker) msg.obj).onKeyRepeat(msg.arg1);
                break;
            case MSG_DISMISS_KEY_PREVIEW:
                final Key key = (Key) msg.obj;
                // A key pressed again meanwhile keeps its preview.
                if (!key.isPressed()) {
                    mOwner.onKeyReleased(key, false);
                }
                break;
            case MSG_TYPING_STATE_EXPIRED:
                mOwner.startWhileTypingAnimation(DrawingProxy.FADE_IN);
                break;
            case MSG_UPDATE_BATCH_INPUT:
                ((PointerTracker) msg.obj).updateBatchInputByTimer(SystemClock.uptimeMillis());
                // Re-posts itself, so timed gesture updates keep coming every
                // gestureRecognitionUpdateTime ms until cancelUpdateBatchInputTimer or
                // cancelAllMessages removes the message.
                startUpdateBatchInputTimer((PointerTracker) msg.obj);
                break;
        }
    }

    public void startLongPressTimer(final PointerTracker tracker, final int delay) {
        // Removing first keeps at most one long-press message, so starting a timer for one tracker
        // cancels any pending one for another tracker.
        cancelLongPressTimers();
        sendMessageDelayed(obtainMessage(MSG_LONGPRESS_KEY, tracker), delay);
    }

    public void cancelLongPressTimers() {
        removeMessages(MSG_LONGPRESS_KEY);
    }

    public void startKeyRepeatTimer(final PointerTracker tracker, final int repeatCount,
            final int delay) {
        // Unlike the long-press timer, earlier repeat messages are not removed here; the count
        // travels in arg1.
        sendMessageDelayed(obtainMessage(MSG_REPEAT_KEY, repeatCount, 0, tracker), delay);
    }

    public boolean isInKeyRepeat() {
        return hasMessages(MSG_REPEAT_KEY);
    }

    public void cancelKeyRepeatTimers() {
        removeMessages(MSG_REPEAT_KEY);
    }

    /** The preview of the key goes after delay ms (the key stays released by then). */
    public void postDismissKeyPreview(final Key key, final long delay) {
        sendMessageDelayed(obtainMessage(MSG_DISMISS_KEY_PREVIEW, key), delay);
    }

    /** A key was typed: the user is typing until typingIdleTimeout passes without another. */
    public void startTypingStateTimer() {
        if (mTypingIdleTimeout <= 0) {
            return;
        }
        // Checked before the expiry message is replaced, so FADE_OUT goes out only on the first
        // key of a typing run, not on every key.
        if (!isTypingState()) {
            mOwner.startWhileTypingAnimation(DrawingProxy.FADE_OUT);
        }
        // Removing and re-posting pushes the expiry back: with a 1000 ms timeout, keys at 0 and
        // 600 ms end the typing state at 1600 ms.
        removeMessages(MSG_TYPING_STATE_EXPIRED);
        sendMessageDelayed(obtainMessage(MSG_TYPING_STATE_EXPIRED), mTypingIdleTimeout);
    }

    public boolean isTypingState() {
        return hasMessages(MSG_TYPING_STATE_EXPIRED);
    }

    public void startUpdateBatchInputTimer(final PointerTracker tracker) {
        if (mGestureRecognitionUpdateTime <= 0) {
            return;
        }
        // At most one update message is pending, whichever tracker it carries.
        removeMessages(MSG_UPDATE_BATCH_INPUT);
        sendMessageDelayed(obtainMessage(MSG_UPDATE_BATCH_INPUT, tracker),
                mGestureRecognitionUpdateTime);
    }

    public void cancelUpdateBatchInputTimer() {
        removeMessages(MSG_UPDATE_BATCH_INPUT);
    }

    public void cancelAllMessages() {
        // A null token removes every pending message and posted callback of this handler, which
        // also ends the typing state and any key repeat.
        removeCallbacksAndMessages(null);
    }
}
