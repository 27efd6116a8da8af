/*
 * A keyboard view for the numbers row that builds its own KeyboardLayoutSet once it has a size,
 * then shows the keyboard chosen by mKeyboardElementId. Each Keyboard it shows is handed to the
 * KeyDetector, which the PointerTrackerFactory shares. Touch events go either to per-pointer
 * trackers or, on panels without distinct multitouch, to a NonDistinctMultitouchHelper. Trackers
 * call back into the DrawingProxy methods here, which press or release keys, repaint the whole
 * view and show or dismiss previews through a choreographer. The choreographer draws those
 * previews in a placer view added to the window's content view. Keys are painted by hand from the
 * theme resources and text sizes, so setKeyboardTextSizes must run before any key with a hint
 * label is drawn.
 */
package com.dramerio.redrawkeyboard.inputmethod.views.main;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;

import com.android.inputmethod.keyboard.Key;
import com.android.inputmethod.keyboard.KeyDetector;
import com.android.inputmethod.keyboard.Keyboard;
import com.android.inputmethod.keyboard.KeyboardActionListener;
import com.android.inputmethod.keyboard.KeyboardId;
import com.android.inputmethod.keyboard.KeyboardLayoutSet;
import com.android.inputmethod.keyboard.KeyboardView;
import com.android.inputmethod.keyboard.MoreKeysPanel;
import com.android.inputmethod.keyboard.PointerTracker;
import com.android.inputmethod.keyboard.PointerTrackerFactory;
import com.android.inputmethod.keyboard.internal.DrawingPreviewPlacerView;
import com.android.inputmethod.keyboard.internal.DrawingProxy;
import com.android.inputmethod.keyboard.internal.KeyPreviewDrawParams;
import com.android.inputmethod.keyboard.internal.NonDistinctMultitouchHelper;
import com.android.inputmethod.keyboard.internal.TimerHandler;
import com.android.inputmethod.latin.R;
import com.android.inputmethod.latin.common.Constants;
import com.android.inputmethod.latin.common.CoordinateUtils;
import com.dramerio.redrawkeyboard.inputmethod.views.KeyboardTextSizes;
import com.dramerio.redrawkeyboard.themes.KeyboardThemeResources;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Passes itself as the DrawingProxy to PointerTrackerFactory, so tracker callbacks land in
 * onKeyPressed, onKeyReleased and the show methods below, most of which do nothing here.
 */
public class RedrawNumbersView extends KeyboardView implements DrawingProxy {
    /**
     * Shared by every key's label and hint drawing; each step sets its own size, color and
     * alignment first, because the Paint state carries over from the previous key.
     */
    private final Paint mPaint = new Paint();
    private final Paint.FontMetrics mFontMetrics = new Paint.FontMetrics();
    @Nullable
    protected final NonDistinctMultitouchHelper mNonDistinctMultitouchHelper;
    /**
     * Reused buffer that getLocationInWindow fills in showKeyPreview, so no array is allocated per
     * key press.
     */
    private final int[] mOriginCoords = CoordinateUtils.newInstance();
    protected final TimerHandler mTimerHandler;
    protected final KeyDetector mKeyDetector;
    @Nullable
    protected PointerTrackerFactory mPointerTrackerFactory;
    @Nullable
    private KeyboardLayoutParams mKeyboardLayoutParams;
    @Nullable
    private KeyboardLayoutSet mKeyboardLayoutSet;
    private KeyboardThemeResources mThemeResources;
    private KeyboardTextSizes mTextSizes;
    @Nonnull
    private KeyboardActionListener mKeyboardActionListener;
    private Typeface mTypeface;
    private int mKeyboardElementId;
    private boolean mPreviewEnabled;
    /**
     * Used only on the software-drawing path of dismissKeyPreview, as the delay posted to
     * TimerHandler.
     */
    private long mPreviewDismissDelay;
    @Nonnull
    private final DrawingPreviewPlacerView mDrawingPreviewPlacerView;
    private final KeyPreviewDrawParams mKeyPreviewDrawParams;
    private final RedrawKeyPreviewChoreographer mKeyPreviewChoreographer;

    public RedrawNumbersView(@Nonnull final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RedrawNumbersView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        // Every value read from this array, including those read by PointerTrackerFactory and
        // KeyPreviewDrawParams, must be taken before recycle() below, because a recycled
        // TypedArray must not be used.
        final TypedArray mainKeyboardViewAttr = context.obtainStyledAttributes(
                attrs, R.styleable.MainKeyboardView, defStyle,
                com.dramerio.redrawkeyboard.R.style.MainKeyboardView);
        mKeyboardElementId = KeyboardId.ELEMENT_NUMBERS_ROW;
        mPreviewEnabled = true;
        mPreviewDismissDelay = 70;
        mTimerHandler = new TimerHandler(this /* OwnerInterface */, 0, 0);

        final float keyHysteresisDistance =
                mainKeyboardViewAttr.getDimension(R.styleable.MainKeyboardView_keyHysteresisDistance, 0.0f);
        final float keyHysteresisDistanceForSlidingModifier =
                mainKeyboardViewAttr.getDimension(R.styleable.MainKeyboardView_keyHysteresisDistanceForSlidingModifier, 0.0f);
        mKeyDetector = new KeyDetector(keyHysteresisDistance, keyHysteresisDistanceForSlidingModifier);
        mPointerTrackerFactory = new PointerTrackerFactory(mainKeyboardViewAttr, mTimerHandler, this /* DrawingProxy */);
        final PackageManager pm = context.getPackageManager();
        // The helper exists only on devices whose touch panel cannot tell pointers apart; it needs
        // the factory, so the factory is built first.
        mNonDistinctMultitouchHelper = pm.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH_DISTINCT)
                ? null : new NonDistinctMultitouchHelper(mPointerTrackerFactory);

        mDrawingPreviewPlacerView = new DrawingPreviewPlacerView(context, attrs);
        // The choreographer draws into the placer view, so the placer view must exist first.
        mKeyPreviewChoreographer = new RedrawKeyPreviewChoreographer(mDrawingPreviewPlacerView);
        mPaint.setAntiAlias(true);
        mKeyPreviewDrawParams = new KeyPreviewDrawParams(mainKeyboardViewAttr);

        LayoutInflater.from(getContext());
        mainKeyboardViewAttr.recycle();
        // Starts with the empty listener, so getKeyboardActionListener never returns null.
        mKeyboardActionListener = KeyboardActionListener.EMPTY_LISTENER;
        // Comes last because setTypeface passes the typeface to mKeyPreviewChoreographer, which
        // must already be built.
        setTypeface(Typeface.DEFAULT);
    }

    @Override
    public void setKeyboard(@Nonnull final Keyboard keyboard) {
        // Cancels pending long-press timers so a long press that began on the old keyboard cannot
        // fire against the new one.
        mTimerHandler.cancelLongPressTimers();
        super.setKeyboard(keyboard);
        // The offsets subtract the padding and add the vertical correction, so touch coordinates
        // in view space map onto key coordinates in keyboard space.
        mKeyDetector.setKeyboard(keyboard, -getPaddingLeft(), -getPaddingTop() + getVerticalCorrection());
        if (mPointerTrackerFactory != null) {
            // Every tracker made by the factory then resolves touches against the new keyboard.
            mPointerTrackerFactory.setKeyDetector(mKeyDetector);
        }
    }

    public void setKeyboardLayoutParams(final KeyboardLayoutParams params) {
        mKeyboardLayoutParams = params;
        mKeyboardLayoutSet = null;
        mKeyboardElementId = KeyboardId.ELEMENT_NUMBERS_ROW;
        // Before the view is measured its size is zero, so inflation waits for onSizeChanged,
        // which runs it once a real size is known.
        if (!requiresMeasuring()) {
            inflateKeyboardLayoutSet();
        }
    }

    public void setKeyboardTheme(@Nonnull final KeyboardThemeResources theme) {
        mThemeResources = theme;
        mKeyPreviewChoreographer.setKeyboardTheme(theme);
        invalidate();
    }

    public void setTypeface(@Nonnull Typeface typeface) {
        mTypeface = typeface;
        mPaint.setTypeface(typeface);
        mKeyPreviewChoreographer.setPreviewLabelTypeface(typeface);
        invalidate();
    }

    public void setKeyboardTextSizes(@Nonnull KeyboardTextSizes sizes) {
        mTextSizes = sizes;
        mKeyPreviewChoreographer.setPreviewLabelTextSize(sizes.getPreviewTextSize());
        invalidate();
    }

    public void setKeyboardElementId(final int elementId) {
        mKeyboardElementId = elementId;
        // If no layout set exists yet, the id is only stored, and inflateKeyboardLayoutSet uses it
        // when it builds the set.
        if (mKeyboardLayoutSet != null) {
            setKeyboard(mKeyboardLayoutSet.getKeyboard(mKeyboardElementId));
        }
    }

    @Override
    public boolean onTouchEvent(@Nonnull final MotionEvent event) {
        // If the device does not have distinct multi-touch panel, all {@link MotionEvent}s are
        // routed to the most recently active pointer tracker in
        // {@link NonDistinctMultitouchHelper}.
        final Keyboard keyboard = getKeyboard();
        // With no keyboard the event is not consumed, so it can go to other views.
        if (keyboard == null) {
            return false;
        }
        if (mNonDistinctMultitouchHelper != null) {
            // Key repeat is cancelled only when more than one pointer is down during a repeat.
            if (event.getPointerCount() > 1 && mTimerHandler.isInKeyRepeat()) {
                // A multi-touch event during key repeat cancels the key repeat.
                mTimerHandler.cancelKeyRepeatTimers();
            }
            mNonDistinctMultitouchHelper.processMotionEvent(event, mKeyDetector);
            return true;
        }
        return processMotionEvent(event);
    }

    public boolean processMotionEvent(@Nonnull final MotionEvent event) {
        final int actionIndex = event.getActionIndex();
        // The tracker is chosen by the pointer at the action index; for ACTION_MOVE that index is
        // 0.
        final int pointerId = event.getPointerId(actionIndex);
        if (mPointerTrackerFactory == null) {
            return false;
        }

        final PointerTracker tracker = mPointerTrackerFactory.getPointerTracker(pointerId);
        tracker.processMotionEvent(event, mKeyDetector);
        return true;
    }

    public void cancelAllOngoingEvents() {
        // Timers are cancelled first so delayed messages cannot fire while the trackers are being
        // reset.
        mTimerHandler.cancelAllMessages();
        if (mPointerTrackerFactory == null) {
            return;
        }

        // Keys are drawn released first, then more-keys panels are dismissed, then the trackers
        // are cancelled.
        mPointerTrackerFactory.setReleasedKeyGraphicsToAllKeys();
        mPointerTrackerFactory.dismissAllMoreKeysPanels();
        mPointerTrackerFactory.cancelAllPointerTrackers();
    }

    public void closing() {
        cancelAllOngoingEvents();
    }

    public void setKeyPreviewPopupEnabled(final boolean previewEnabled, final int delay) {
        mPreviewEnabled = previewEnabled;
        // The delay applies only when the view is not hardware accelerated; the animated dismissal
        // ignores it.
        mPreviewDismissDelay = delay;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The placer needs the root view, which is only reachable once the view is attached to a
        // window.
        installPreviewPlacerView();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Only the placer's child previews are removed; the placer stays in the content view, and
        // installPreviewPlacerView will not add it twice.
        mDrawingPreviewPlacerView.removeAllViews();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Runs on every size change, so the keyboard is rebuilt for the new inner width and
        // height; edit mode skips it because no IME is running there.
        if (!isInEditMode()) {
            // The main keyboard expands to the entire this {@link KeyboardView}.
            inflateKeyboardLayoutSet();
        }
    }

    @Override
    protected void onDraw(@Nonnull final Canvas canvas) {
        // In the layout editor only a solid color is drawn, since no keyboard or theme is loaded.
        if (isInEditMode()) {
            // UI-design-purpose surface before initializing the latin IME.
            canvas.drawColor(0xFFE55525);
            return;
        }

        drawBackground(canvas);
        drawKeys(canvas);
    }

    private void drawBackground(@Nonnull final Canvas canvas) {
    }

    protected void showKeyPreview(final Key key) {
        if (mPreviewEnabled) {
            // The window location is read again on each preview because the view may have moved
            // since the last one.
            getLocationInWindow(mOriginCoords);
            mDrawingPreviewPlacerView.setKeyboardViewGeometry(mOriginCoords, getWidth(), getHeight());
            mKeyPreviewChoreographer.showKeyPreview(key, mOriginCoords, getWidth(), true /* withAnimation */);
        }
    }

    protected void dismissKeyPreviewWithoutDelay(final Key key) {
        mKeyPreviewChoreographer.dismissKeyPreview(key, false /* withAnimation */);
    }

    protected void dismissKeyPreview(final Key key) {
        // Hardware-accelerated views dismiss with an animation right away; otherwise dismissal is
        // posted to the timer after mPreviewDismissDelay.
        if (isHardwareAccelerated()) {
            mKeyPreviewChoreographer.dismissKeyPreview(key, true /* withAnimation */);
        } else {
            mTimerHandler.postDismissKeyPreview(key, mPreviewDismissDelay);
        }
    }

    @Override
    public void showGestureTrail(@Nonnull final PointerTracker tracker, final boolean showsFloatingPreviewText) {
    }

    @Override
    public void dismissGestureFloatingPreviewTextWithoutDelay() {
    }

    @Override
    public void showSlidingKeyInputPreview(@Nullable final PointerTracker tracker) {
    }

    @Nullable
    @Override
    public MoreKeysPanel showMoreKeysKeyboard(@Nonnull Key key, @Nonnull PointerTracker tracker) {
        // Returns null, so this view never opens a more-keys panel.
        return null;
    }

    @Override
    public void startWhileTypingAnimation(final int fadeInOut) {

    }

    private void drawKeys(@Nonnull Canvas canvas) {
        Keyboard keyboard = getKeyboard();
        if (keyboard == null) {
            return;
        }

        for (Key key : keyboard.getSortedKeys()) {
            // Spacers take up room but are never painted.
            if (key.isSpacer()) {
                continue;
            }

            int translateX = key.getX() + getPaddingLeft();
            int translateY = key.getY() + getPaddingTop();
            // Moves the origin to the key's top-left corner so the helpers below draw in key-local
            // coordinates; the matching translate back resets the canvas for the next key.
            canvas.translate(translateX, translateY);
            // The order matters: background, then icon, label and hint, each painted over the one
            // before.
            drawKeyBackground(canvas, key);
            drawKeyIcon(canvas, key);
            drawKeyLabel(canvas, key);
            drawKeyHint(canvas, key);
            canvas.translate(-translateX, -translateY);
        }
    }

    private boolean isTextInputType() {
        if (mKeyboardLayoutParams == null) {
            return true;
        }

        EditorInfo info = mKeyboardLayoutParams.getEditorInfo();
        if (info == null) {
            return true;
        }

        // Only the class bits of inputType are compared; for example TYPE_CLASS_NUMBER is not
        // text, so the big-key theme is used.
        int type = info.inputType & InputType.TYPE_MASK_CLASS;
        return type == InputType.TYPE_CLASS_TEXT || type == InputType.TYPE_NULL;
    }

    private boolean useBigKeyTheme() {
        return !isTextInputType();
    }

    private void drawKeyBackground(@Nonnull Canvas canvas, @Nonnull Key key) {
        Drawable drawable = LatinIMEKeyUtils.selectBackground(key, mThemeResources, useBigKeyTheme());
        drawKeyDrawable(canvas, key, drawable);
    }

    private void drawKeyDrawable(@Nonnull Canvas canvas, @Nonnull Key key, @Nonnull Drawable drawable) {
        // Nine-patches and drawables with no intrinsic size (-1) stretch to fill the key; other
        // drawables keep their intrinsic size.
        int drawableWidth = drawable.getCurrent() instanceof NinePatchDrawable || drawable.getIntrinsicWidth() == -1
                ? key.getWidth()
                : drawable.getIntrinsicWidth();
        int drawableHeight = drawable.getCurrent() instanceof NinePatchDrawable || drawable.getIntrinsicHeight() == -1
                ? key.getHeight()
                : drawable.getIntrinsicHeight();

        // Centers the drawable in the key: a 48x48 icon on a 100x80 key gets bounds (26,16,74,64).
        // A drawable larger than the key gets a negative offset and spills over both sides
        // equally.
        int drawableX = (key.getWidth() - drawableWidth) / 2;
        int drawableY = (key.getHeight() - drawableHeight) / 2;

        drawable.setBounds(drawableX, drawableY, drawableX + drawableWidth, drawableY + drawableHeight);

        drawable.draw(canvas);
    }

    private void drawKeyHint(@Nonnull Canvas canvas, @Nonnull Key key) {
        if (!TextUtils.isEmpty(key.getHintLabel())) {
            // The hint is right-aligned 15% in from the key's right edge and starts 8% down from
            // its top.
            float hintPadding = key.getWidth() * 0.15F;
            float hintVerticalPadding = key.getHeight() * 0.08F;

            mPaint.setTextSize(mTextSizes.getHintTextSize());
            mPaint.getFontMetrics(mFontMetrics);

            float xPos = key.getWidth() - hintPadding;
            // The ascent is negative, so subtracting it moves the baseline down by the text
            // height. With an 80px key and ascent -20, yPos = 6.4 + 20 = 26.4.
            float yPos = hintVerticalPadding - mFontMetrics.ascent;

            mPaint.setColor(LatinIMEKeyUtils.selectHintColor(key, mThemeResources, useBigKeyTheme()));
            mPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(key.getHintLabel(), 0, key.getHintLabel().length(), xPos, yPos, mPaint);
        }
    }

    private void drawKeyLabel(@Nonnull Canvas canvas, @Nonnull Key key) {
        if (!TextUtils.isEmpty(key.getLabel())) {
            drawLabelOverKey(canvas, key, key.getLabel());
        }
    }

    private void drawLabelOverKey(@Nonnull Canvas canvas, @Nonnull Key key, @Nonnull String label) {
        mPaint.setTextSize(LatinIMEKeyUtils.selectTextSize(key, mTextSizes));
        mPaint.getFontMetrics(mFontMetrics);

        float xPos = key.getWidth() * 0.5F;
        // Centers the text vertically, using top, which is negative. With height 80, top -30 and
        // descent 8: (80 + 30) * 0.5 - 8 = 47.
        float yPos = (key.getHeight() - mFontMetrics.top) * 0.5F - mPaint.descent();
        mPaint.setColor(LatinIMEKeyUtils.selectTextColor(key, mThemeResources, useBigKeyTheme()));
        mPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(label, 0, label.length(), xPos, yPos, mPaint);
    }

    private void drawKeyIcon(@Nonnull Canvas canvas, @Nonnull Key key) {
        Drawable icon = LatinIMEKeyUtils.selectIcon(getContext(), getKeyboard(), key, mThemeResources);
        if (icon != null) {
            // The key's state is applied before drawing, so a stateful icon shows the right
            // pressed or normal look.
            int[] state = LatinIMEKeyUtils.getState(key);
            icon.setState(state);
            drawKeyDrawable(canvas, key, icon);
        }
    }

    private void inflateKeyboardLayoutSet() {
        // The keyboard is sized to the inner area, excluding padding.
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (mKeyboardLayoutParams != null) {
            mKeyboardLayoutSet = new KeyboardLayoutSet.Builder(getContext(), mKeyboardLayoutParams.getEditorInfo())
                    .setKeyboardGeometry(width, height)
                    .setSubtype(mKeyboardLayoutParams.getSubtype())
                    .setSplitLayoutEnabledByUser(mKeyboardLayoutParams.isSplitLayoutEnabledByUser())
                    .setLanguageSwitchKeyEnabled(mKeyboardLayoutParams.isLanguageSwitchKeyEnabled())
                    .setVoiceInputKeyEnabled(mKeyboardLayoutParams.isVoiceInputKeyEnabled())
                    .build();

            setKeyboard(mKeyboardLayoutSet.getKeyboard(mKeyboardElementId));
        }
    }

    private void installPreviewPlacerView() {
        final View rootView = getRootView();
        if (rootView == null) {
            return;
        }
        final ViewGroup keyPreviewPlacerViewContainerGroup =
                rootView.findViewById(android.R.id.content);
        if (keyPreviewPlacerViewContainerGroup == null) {
            return;
        }
        // The early returns keep the placer from being added twice.
        if (keyPreviewPlacerViewContainerGroup.indexOfChild(mDrawingPreviewPlacerView) != -1) {
            return;
        }
        final ViewParent parent = mDrawingPreviewPlacerView.getParent();
        if (parent == keyPreviewPlacerViewContainerGroup) {
            return;
        }
        // A view can have only one parent, and addView throws if the placer is still attached
        // elsewhere, so it is first detached from any other parent.
        if (parent instanceof ViewGroup) {
            final ViewGroup parentGroup = (ViewGroup)parent;
            parentGroup.removeView(mDrawingPreviewPlacerView);
        }
        keyPreviewPlacerViewContainerGroup.addView(mDrawingPreviewPlacerView);
    }

    @Override
    public void setHardwareAcceleratedDrawingEnabled(final boolean enabled) {
        super.setHardwareAcceleratedDrawingEnabled(enabled);
        // Keeps the previews' drawing mode the same as this view's.
        mDrawingPreviewPlacerView.setHardwareAcceleratedDrawingEnabled(enabled);
    }

    @Override
    public void onKeyPressed(@Nonnull final Key key, final boolean withPreview) {
        key.onPressed();
        // invalidateKey repaints the whole view, so the pressed look shows at once.
        invalidateKey(key);
        if (withPreview && !key.noKeyPreview()) {
            showKeyPreview(key);
        }
    }

    @Override
    public void onKeyReleased(@Nonnull final Key key, final boolean withAnimation) {
        key.onReleased();
        invalidateKey(key);
        // Keys marked noKeyPreview never showed a preview, so there is nothing to dismiss.
        if (!key.noKeyPreview()) {
            if (withAnimation) {
                dismissKeyPreview(key);
            } else {
                dismissKeyPreviewWithoutDelay(key);
            }
        }
    }

    private boolean requiresMeasuring() {
        // True until layout has given the view a non-zero width and height;
        // setKeyboardLayoutParams uses it to defer inflation.
        return getMeasuredWidth() == 0 || getMeasuredHeight() == 0;
    }

    @Override
    public void invalidateAllKeys() {
        invalidate();
    }

    @Override
    public void invalidateKey(final Key key) {
        // Repaints the whole view rather than just the key's area, since drawKeys always repaints
        // every key.
        invalidate();
    }

    // Layout paint to draw text.
    @Nonnull
    private Paint newLabelPaint(final Key key) {
        final Paint paint = new Paint();
        paint.setAntiAlias(true);

        if (key == null) {
            paint.setTypeface(mTypeface);
            paint.setTextSize(getKeyDrawParams().mLabelSize);
        } else {
            paint.setColor(key.selectTextColor(getKeyDrawParams()));
            paint.setTypeface(key.selectTypeface(getKeyDrawParams()));
            paint.setTextSize(key.selectTextSize(getKeyDrawParams()));
        }

        return paint;
    }

    @Nonnull
    public KeyboardActionListener getKeyboardActionListener() {
        return mKeyboardActionListener;
    }

    public void setKeyboardActionListener(
            @Nonnull final KeyboardActionListener keyboardActionListener) {
        mKeyboardActionListener = keyboardActionListener;
        // The factory passes the listener on to its trackers, so key events reach the new
        // listener.
        if (mPointerTrackerFactory != null) {
            mPointerTrackerFactory.setKeyboardActionListener(keyboardActionListener);
        }
    }

    public int getKeyX(final int x) {
        // Only valid coordinates are mapped through the detector; invalid ones are returned
        // unchanged.
        return Constants.isValidCoordinate(x) ? mKeyDetector.getTouchX(x) : x;
    }

    public int getKeyY(final int y) {
        return Constants.isValidCoordinate(y) ? mKeyDetector.getTouchY(y) : y;
    }
}
