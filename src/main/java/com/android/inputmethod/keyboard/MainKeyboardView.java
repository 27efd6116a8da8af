/*
 * Turns raw touches on the typing keyboard into key events and draws their feedback. A touch goes
 * either to NonDistinctMultitouchHelper or to the PointerTracker of the event's pointer. Both find
 * keys with the shared KeyDetector that setKeyboard rebuilds. Trackers call back through the
 * DrawingProxy methods here to press, release and redraw keys and to place gesture and sliding
 * previews. All previews and the long-press panel live in one DrawingPreviewPlacerView. It is
 * attached to the window's content view on first use and aligned over this view each time it is
 * needed.
 */
package com.android.inputmethod.keyboard;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.android.inputmethod.keyboard.internal.DrawingPreviewPlacerView;
import com.android.inputmethod.keyboard.internal.DrawingProxy;
import com.android.inputmethod.keyboard.internal.GestureFloatingTextDrawingPreview;
import com.android.inputmethod.keyboard.internal.GestureTrailsDrawingPreview;
import com.android.inputmethod.keyboard.internal.KeyPreviewDrawParams;
import com.android.inputmethod.keyboard.internal.NonDistinctMultitouchHelper;
import com.android.inputmethod.keyboard.internal.SlidingKeyInputDrawingPreview;
import com.android.inputmethod.keyboard.internal.TimerHandler;
import com.android.inputmethod.latin.R;
import com.android.inputmethod.latin.common.CoordinateUtils;

/**
 * The typing keyboard view: touches go through PointerTrackers to the KeyboardActionListener;
 * it draws pressed keys, the gesture trail and hosts the long-press panel. Key previews and the
 * panel's content are left to subclasses (showKeyPreview, showMoreKeysKeyboard).
 */
public class MainKeyboardView extends KeyboardView implements DrawingProxy,
        MoreKeysPanel.Controller {
    /**
     * Shared with every tracker the factory makes: long-press, key-repeat, typing-state and
     * gesture-update timers all go through it, so cancelling here stops them for every finger.
     */
    protected final TimerHandler mTimerHandler;
    protected PointerTrackerFactory mPointerTrackerFactory;
    /**
     * One detector for all touches; setKeyboard rebinds it to each new keyboard and hands it to
     * the factory, and both touch paths in onTouchEvent pass it along.
     */
    private final KeyDetector mKeyDetector;
    /**
     * Non-null only on screens that cannot tell fingers apart; its presence switches onTouchEvent
     * to the helper path.
     */
    private final NonDistinctMultitouchHelper mNonDistinctMultitouchHelper;
    private final KeyPreviewDrawParams mKeyPreviewDrawParams;
    private final GestureTrailsDrawingPreview mGestureTrailsDrawingPreview;
    private final GestureFloatingTextDrawingPreview mGestureFloatingTextDrawingPreview;
    private final SlidingKeyInputDrawingPreview mSlidingKeyInputDrawingPreview;
    /**
     * Used as the alpha byte of an otherwise black colour in onDraw.
     */
    private final int mBackgroundDimAlpha;
    private boolean mGestureFloatingPreviewTextEnabled;
    private final DrawingPreviewPlacerView mDrawingPreviewPlacerView;
    /**
     * Scratch array reused by locatePreviewPlacerView for this view's window position, so no array
     * is allocated per call.
     */
    private final int[] mOriginCoords = CoordinateUtils.newInstance();
    /**
     * Replaced by setKeyboardActionListener; starting from the empty listener keeps the getter
     * from ever returning null.
     */
    private KeyboardActionListener mKeyboardActionListener = KeyboardActionListener.EMPTY_LISTENER;
    /**
     * The panel currently placed in the preview layer; onDismissMoreKeysPanel clears it.
     */
    private MoreKeysPanel mMoreKeysPanel;
    private boolean mGestureHandlingEnabledByUser;

    public MainKeyboardView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainKeyboardView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        // Values come from the layout attributes, then defStyle, then the MainKeyboardView style;
        // the array has to stay open until every reader below is done, and a.recycle() comes only
        // after that.
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MainKeyboardView,
                defStyle, R.style.MainKeyboardView);
        mTimerHandler = new TimerHandler(this,
                a.getInt(R.styleable.MainKeyboardView_gestureStaticTimeThresholdAfterFastTyping, 0),
                a.getInt(R.styleable.MainKeyboardView_gestureRecognitionUpdateTime, 0));
        mKeyDetector = new KeyDetector(
                a.getDimension(R.styleable.MainKeyboardView_keyHysteresisDistance, 0f),
                a.getDimension(R.styleable.MainKeyboardView_keyHysteresisDistanceForSlidingModifier,
                        0f));
        // The factory reads its own timing and distance parameters from the same TypedArray, so it
        // must be built before a.recycle().
        mPointerTrackerFactory = new PointerTrackerFactory(a, mTimerHandler, this);
        mKeyPreviewDrawParams = new KeyPreviewDrawParams(a);
        mGestureTrailsDrawingPreview = new GestureTrailsDrawingPreview(a);
        mGestureFloatingTextDrawingPreview = new GestureFloatingTextDrawingPreview(a);
        mSlidingKeyInputDrawingPreview = new SlidingKeyInputDrawingPreview(a);
        mBackgroundDimAlpha = a.getInt(R.styleable.MainKeyboardView_backgroundDimAlpha, 0);
        a.recycle();

        // Each finger gets its own tracker only where the screen reports distinct pointers;
        // otherwise the helper handles the events.
        mNonDistinctMultitouchHelper = context.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH_DISTINCT)
                ? null : new NonDistinctMultitouchHelper(mPointerTrackerFactory);
        // The trail and floating-text previews are also given the layer as the view they draw
        // into.
        mDrawingPreviewPlacerView = new DrawingPreviewPlacerView(context, null);
        mDrawingPreviewPlacerView.addPreview(mGestureTrailsDrawingPreview);
        mGestureTrailsDrawingPreview.setDrawingView(mDrawingPreviewPlacerView);
        mDrawingPreviewPlacerView.addPreview(mGestureFloatingTextDrawingPreview);
        mGestureFloatingTextDrawingPreview.setDrawingView(mDrawingPreviewPlacerView);
        mDrawingPreviewPlacerView.addPreview(mSlidingKeyInputDrawingPreview);
    }

    @Override
    public void setKeyboard(final Keyboard keyboard) {
        // No long press may fire on a key of the keyboard being replaced.
        mTimerHandler.cancelLongPressTimers();
        super.setKeyboard(keyboard);
        // Offsets are the negated padding, so positions relative to this view are shifted into
        // keyboard coordinates, with KeyboardView's vertical correction added on top.
        mKeyDetector.setKeyboard(keyboard, -getPaddingLeft(),
                -getPaddingTop() + getVerticalCorrection());
        // Rebinding right after the keyboard change keeps trackers from hitting keys of the old
        // layout.
        mPointerTrackerFactory.setKeyDetector(mKeyDetector);
        // Gesture typing depends on the new keyboard being an alphabet one, so it is checked again
        // on every keyboard change.
        updateGestureHandling();
    }

    public void setKeyboardActionListener(final KeyboardActionListener listener) {
        mKeyboardActionListener = listener;
        mPointerTrackerFactory.setKeyboardActionListener(listener);
    }

    public KeyboardActionListener getKeyboardActionListener() {
        return mKeyboardActionListener;
    }

    /** Previews on or off, and how long (ms) one stays after its key is released. */
    public void setKeyPreviewPopupEnabled(final boolean previewEnabled, final int delay) {
        mKeyPreviewDrawParams.setPopupEnabled(previewEnabled, delay);
    }

    /**
     * Gestures are typed on alphabet keyboards when the user enabled them; the trail and the
     * floating word show when enabled too.
     */
    public void setGestureHandlingEnabledByUser(final boolean gestureHandlingEnabledByUser,
            final boolean gestureTrailEnabled, final boolean gestureFloatingPreviewTextEnabled) {
        mGestureHandlingEnabledByUser = gestureHandlingEnabledByUser;
        // Both preview flags are forced off when gestures themselves are off, whatever the other
        // two arguments say.
        mGestureTrailsDrawingPreview.setEnabled(gestureHandlingEnabledByUser && gestureTrailEnabled);
        mGestureFloatingPreviewTextEnabled = gestureHandlingEnabledByUser
                && gestureFloatingPreviewTextEnabled;
        updateGestureHandling();
    }

    private void updateGestureHandling() {
        final Keyboard keyboard = getKeyboard();
        // All three must hold: the user setting, a keyboard, and an alphabet keyboard. With no
        // keyboard or a symbol layout, gestures are always off.
        mPointerTrackerFactory.setGestureHandlingEnabled(mGestureHandlingEnabledByUser
                && keyboard != null && keyboard.mId.isAlphabetKeyboard());
    }

    public GestureTrailsDrawingPreview getGestureTrailsDrawingPreview() {
        return mGestureTrailsDrawingPreview;
    }

    /** The word the current gesture makes, shown over the finger while the gesture goes on. */
    public void showGestureFloatingPreviewText(final String word) {
        // The layer is repositioned first, so the text stays aligned with this view if the view
        // moved since the last preview.
        if (mGestureFloatingPreviewTextEnabled) {
            locatePreviewPlacerView();
            mGestureFloatingTextDrawingPreview.setText(word);
        }
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        // Drawn after the keys so the shade covers them; for example, alpha 128 gives the colour
        // 0x80000000, half-transparent black.
        if (isShowingMoreKeysPanel()) {
            // Shades the keys under the panel.
            canvas.drawColor(mBackgroundDimAlpha << 24);
        }
    }

    @Override
    public boolean onTouchEvent(final MotionEvent me) {
        // Without a keyboard there are no keys to hit; returning false leaves the touch
        // unconsumed.
        if (getKeyboard() == null) {
            return false;
        }
        // The helper gets the whole event and the key detector, and the event is always consumed.
        if (mNonDistinctMultitouchHelper != null) {
            if (me.getPointerCount() > 1 && mTimerHandler.isInKeyRepeat()) {
                // A second finger ends a key repeat.
                mTimerHandler.cancelKeyRepeatTimers();
            }
            mNonDistinctMultitouchHelper.processMotionEvent(me, mKeyDetector);
            return true;
        }
        // For downs and ups the action index names the finger that changed; for moves that
        // tracker's processMotionEvent passes the move on to every pointer's tracker.
        final int pointerId = me.getPointerId(me.getActionIndex());
        mPointerTrackerFactory.getPointerTracker(pointerId).processMotionEvent(me, mKeyDetector);
        return true;
    }

    /** Ends every touch: timers, pressed keys, panels and gestures. */
    public void cancelAllOngoingEvents() {
        // Timers go first so no long press or repeat fires while the rest is torn down.
        mTimerHandler.cancelAllMessages();
        // Key graphics are reset before panels and trackers are dropped, so no key is left drawn
        // pressed.
        mPointerTrackerFactory.setReleasedKeyGraphicsToAllKeys();
        mPointerTrackerFactory.dismissAllMoreKeysPanels();
        mPointerTrackerFactory.cancelAllPointerTrackers();
    }

    public void closing() {
        cancelAllOngoingEvents();
        // Then this view's own panel, if still attached to the layer, is removed and forgotten.
        onDismissMoreKeysPanel();
    }

    /** Puts this view's preview layer over the window content, aligned with this view. */
    protected void locatePreviewPlacerView() {
        // Geometry is refreshed on every call because the view may have moved in the window;
        // attaching happens only once.
        getLocationInWindow(mOriginCoords);
        mDrawingPreviewPlacerView.setKeyboardViewGeometry(mOriginCoords, getWidth(), getHeight());
        if (mDrawingPreviewPlacerView.getParent() != null) {
            return;
        }
        // The layer goes into the window's content frame; if that view is missing or not a
        // ViewGroup, the layer stays unattached and nothing in it is drawn.
        final View content = getRootView().findViewById(android.R.id.content);
        if (content instanceof ViewGroup) {
            ((ViewGroup) content).addView(mDrawingPreviewPlacerView);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling comes first because a tracker ending a gesture calls showGestureTrail, which
        // reattaches the layer; removing it afterwards leaves it detached.
        cancelAllOngoingEvents();
        if (mDrawingPreviewPlacerView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mDrawingPreviewPlacerView.getParent()).removeView(
                    mDrawingPreviewPlacerView);
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void setHardwareAcceleratedDrawingEnabled(final boolean enabled) {
        super.setHardwareAcceleratedDrawingEnabled(enabled);
        // The layer draws separately from this view, so it follows the same acceleration setting.
        mDrawingPreviewPlacerView.setHardwareAcceleratedDrawingEnabled(enabled);
    }

    // DrawingProxy

    @Override
    public void onKeyPressed(final Key key, final boolean withPreview) {
        // The whole view is redrawn, since invalidateKey ignores the key. A preview is shown only
        // when the tracker allows it and the key has one.
        key.onPressed();
        invalidateKey(key);
        if (withPreview && !key.noKeyPreview()) {
            showKeyPreview(key);
        }
    }

    @Override
    public void onKeyReleased(final Key key, final boolean withAnimation) {
        key.onReleased();
        invalidateKey(key);
        // An animated release lets the preview linger through the timer; the immediate form is
        // used on cancel, long press, gesture start and when all keys are reset.
        if (!key.noKeyPreview()) {
            if (withAnimation) {
                dismissKeyPreview(key);
            } else {
                dismissKeyPreviewWithoutDelay(key);
            }
        }
    }

    /** Shows the key's preview; this view has none, subclasses do. */
    protected void showKeyPreview(final Key key) {
    }

    protected void dismissKeyPreview(final Key key) {
        // Queues the dismissal on the timer with the linger time set through
        // setKeyPreviewPopupEnabled.
        mTimerHandler.postDismissKeyPreview(key, mKeyPreviewDrawParams.getLingerTimeout());
    }

    protected void dismissKeyPreviewWithoutDelay(final Key key) {
    }

    @Override
    public void showGestureTrail(final PointerTracker tracker,
            final boolean showsFloatingPreviewText) {
        // The trail follows the tracker's gesture points; with showsFloatingPreviewText false
        // (gesture ended or cancelled), the floating word is dismissed instead of moved.
        locatePreviewPlacerView();
        mGestureTrailsDrawingPreview.setPreviewPosition(tracker);
        if (showsFloatingPreviewText) {
            mGestureFloatingTextDrawingPreview.setPreviewPosition(tracker);
        } else {
            mGestureFloatingTextDrawingPreview.dismiss();
        }
    }

    @Override
    public void dismissGestureFloatingPreviewTextWithoutDelay() {
        mGestureFloatingTextDrawingPreview.dismissWithoutDelay();
    }

    @Override
    public void showSlidingKeyInputPreview(final PointerTracker tracker) {
        locatePreviewPlacerView();
        mSlidingKeyInputDrawingPreview.setPreviewPosition(tracker);
        // The layer is invalidated here explicitly, because this preview was not given the layer
        // as its drawing view in the constructor.
        mDrawingPreviewPlacerView.invalidate();
    }

    /** The long-press panel for the key; this view has none (null), subclasses build it. */
    @Override
    public MoreKeysPanel showMoreKeysKeyboard(final Key key, final PointerTracker tracker) {
        return null;
    }

    @Override
    public void startWhileTypingAnimation(final int fadeInOut) {
    }

    @Override
    public void invalidateKey(final Key key) {
        // Any key change redraws the whole keyboard.
        invalidate();
    }

    @Override
    public void invalidateAllKeys() {
        invalidate();
    }

    // MoreKeysPanel.Controller

    @Override
    public void onShowMoreKeysPanel(final MoreKeysPanel panel) {
        // The layer is positioned before it becomes the panel's parent. A previous panel is
        // removed first, so at most one shows. All keys are drawn released because the finger now
        // belongs to the panel.
        locatePreviewPlacerView();
        onDismissMoreKeysPanel();
        mPointerTrackerFactory.setReleasedKeyGraphicsToAllKeys();
        panel.showInParent(mDrawingPreviewPlacerView);
        mMoreKeysPanel = panel;
    }

    public boolean isShowingMoreKeysPanel() {
        // A panel that was removed from its parent by other means counts as not shown, even while
        // the field still holds it.
        return mMoreKeysPanel != null && mMoreKeysPanel.isShowingInParent();
    }

    @Override
    public void onDismissMoreKeysPanel() {
        // The field is cleared only when the panel is still attached; a detached panel stays in
        // the field but already counts as not shown.
        if (isShowingMoreKeysPanel()) {
            mMoreKeysPanel.removeFromParent();
            mMoreKeysPanel = null;
        }
    }

    @Override
    public void onCancelMoreKeysPanel() {
        // Goes through the factory so every tracker drops its panel; each panel then reports back
        // through onDismissMoreKeysPanel.
        mPointerTrackerFactory.dismissAllMoreKeysPanels();
    }
}
