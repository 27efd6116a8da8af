/*
 * Shows the long-press panel and lets the finger pick one of its keys. showMoreKeysPanel works out
 * where its container goes in window coordinates and asks the controller to attach it; the
 * controller then calls showInParent to add the container to its layer at that spot. Touches come
 * either from the tracker that opened it, already in panel coordinates, or directly through
 * onTouchEvent. In both cases selectKey keeps exactly one key pressed, and onUpEvent types the
 * last one and dismisses the panel. Drawing uses the theme's more-keys drawables, colours and text
 * sizes when they are present.
 */
package com.android.inputmethod.keyboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.inputmethod.latin.common.Constants;
import com.android.inputmethod.latin.common.CoordinateUtils;
import com.android.inputmethod.latin.common.StringUtils;
import com.dramerio.redrawkeyboard.inputmethod.views.KeyboardTextSizes;
import com.dramerio.redrawkeyboard.themes.KeyboardThemeResources;

/**
 * The long-press panel: draws a MoreKeysKeyboard with the theme's more-keys colours and types
 * the key the finger is released over.
 */
public class MoreKeysKeyboardView extends KeyboardView implements MoreKeysPanel {
    /**
     * No hysteresis: the pressed key always follows the finger exactly.
     */
    private final KeyDetector mKeyDetector = new KeyDetector(0f, 0f);
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Window position of the container, computed in showMoreKeysPanel and read by showInParent, so
     * showInParent must come after it.
     */
    private final int[] mWindowCoords = CoordinateUtils.newInstance();
    private KeyboardThemeResources mThemeResources;
    private KeyboardTextSizes mTextSizes;
    private Controller mController;
    /**
     * Replaced by the listener passed to showMoreKeysPanel.
     */
    private KeyboardActionListener mListener = KeyboardActionListener.EMPTY_LISTENER;
    /**
     * The one key drawn pressed, or null when the finger is over no key.
     */
    private Key mCurrentKey;
    /** Where this view's top left is in the parent view's coordinates. */
    private int mOriginX;
    private int mOriginY;

    public MoreKeysKeyboardView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MoreKeysKeyboardView(final Context context, final AttributeSet attrs,
            final int defStyle) {
        super(context, attrs, defStyle);
        // Labels are drawn at each key's horizontal centre, which needs centred alignment.
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setKeyboardTheme(final KeyboardThemeResources theme) {
        mThemeResources = theme;
        if (theme.moreKeys != null && theme.moreKeys.background != null) {
            // A fresh drawable from the constant state keeps this view's bounds and state changes
            // off the theme's own instance.
            setBackground(theme.moreKeys.background.getConstantState().newDrawable());
        }
        invalidate();
    }

    public void setTypeface(final Typeface typeface) {
        mPaint.setTypeface(typeface);
        invalidate();
    }

    public void setKeyboardTextSizes(final KeyboardTextSizes textSizes) {
        mTextSizes = textSizes;
        invalidate();
    }

    @Override
    public void setKeyboard(final Keyboard keyboard) {
        super.setKeyboard(keyboard);
        // Only padding is subtracted here; unlike the main view, no vertical correction is added.
        mKeyDetector.setKeyboard(keyboard, -getPaddingLeft(), -getPaddingTop());
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        final Keyboard keyboard = getKeyboard();
        if (keyboard == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // The panel is exactly the keyboard grid plus padding, whatever size the parent offers.
        setMeasuredDimension(keyboard.mOccupiedWidth + getPaddingLeft() + getPaddingRight(),
                keyboard.mOccupiedHeight + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        final Keyboard keyboard = getKeyboard();
        // Without a more-keys theme, the plain KeyboardView drawing is used.
        if (keyboard == null || mThemeResources == null || mThemeResources.moreKeys == null) {
            super.onDraw(canvas);
            return;
        }
        final KeyboardThemeResources.MoreKeysTheme theme = mThemeResources.moreKeys;
        // The canvas is moved to each key's top left and back again afterwards, so everything in
        // the loop draws in key-local coordinates.
        for (final Key key : keyboard.getSortedKeys()) {
            final int x = key.getX() + getPaddingLeft();
            final int y = key.getY() + getPaddingTop();
            canvas.translate(x, y);
            if (theme.keyBackground != null) {
                // The same drawable is passed for every background kind, so all panel keys share
                // the theme's key background.
                final Drawable background = key.selectBackgroundDrawable(theme.keyBackground,
                        theme.keyBackground, theme.keyBackground);
                background.setBounds(0, 0, key.getWidth(), key.getHeight());
                background.draw(canvas);
            }
            if (theme.keyLabelColor != null) {
                // Pressed keys take the colour list's pressed state; a list without that state
                // falls back to its default colour.
                mPaint.setColor(theme.keyLabelColor.getColorForState(
                        key.isPressed() ? PRESSED_STATE_SET : EMPTY_STATE_SET,
                        theme.keyLabelColor.getDefaultColor()));
            }
            // With theme sizes, a one-code-point label such as a letter gets the char size and
            // longer labels get the label size; without them the key picks its size from the
            // view's draw params.
            mPaint.setTextSize(mTextSizes == null ? key.selectTextSize(getKeyDrawParams())
                    : StringUtils.codePointCount(key.getLabel()) == 1
                            ? mTextSizes.getCharTextSize() : mTextSizes.getLabelTextSize());
            // Centres the text vertically; ascent is negative, so a 100 px key with ascent -30 and
            // descent 8 puts the baseline at (100 + 30 - 8) / 2 = 61.
            final float baseline = (key.getHeight() - mPaint.ascent() - mPaint.descent()) / 2f;
            canvas.drawText(key.getLabel(), key.getWidth() / 2f, baseline, mPaint);
            canvas.translate(-x, -y);
        }
    }

    private View getContainerView() {
        // When the panel sits inside a wrapper, the wrapper is what gets shown, positioned and
        // removed.
        return getParent() instanceof View ? (View) getParent() : this;
    }

    @Override
    public void showMoreKeysPanel(final View parentView, final Controller controller,
            final int pointX, final int pointY, final KeyboardActionListener listener) {
        mController = controller;
        mListener = listener;
        final View container = getContainerView();
        // Centred over pointX, kept inside the parent; its bottom at pointY.
        final int maxX = Math.max(0, parentView.getWidth() - getMeasuredWidth());
        // Example: parent 1080 wide, panel 300 wide, pointX 1000: 1000 - 150 = 850 is clamped to
        // maxX 780, so the right edge stays inside; a panel wider than the parent is pinned to x
        // 0.
        mOriginX = Math.max(0, Math.min(maxX, pointX - getMeasuredWidth() / 2));
        // The origin is negative, above the parent's top, when the panel is taller than pointY.
        mOriginY = pointY - getMeasuredHeight();
        parentView.getLocationInWindow(mWindowCoords);
        // Container's window position: the parent's window position plus the panel origin, minus
        // where the panel sits inside its container.
        CoordinateUtils.set(mWindowCoords,
                CoordinateUtils.x(mWindowCoords) + mOriginX - getLeft(),
                CoordinateUtils.y(mWindowCoords) + mOriginY - getTop());
        container.setVisibility(View.VISIBLE);
        // The controller attaches the container through showInParent, which is why the window
        // position has to be stored before this call.
        controller.onShowMoreKeysPanel(this);
    }

    @Override
    public void showInParent(final ViewGroup parentView) {
        // Detaching first lets a shown panel be placed again, since the framework refuses to add a
        // view that already has a parent.
        removeFromParent();
        final View container = getContainerView();
        final int[] parentCoords = CoordinateUtils.newInstance();
        parentView.getLocationInWindow(parentCoords);
        final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                container.getMeasuredWidth(), container.getMeasuredHeight());
        // Margins are the stored window position relative to the layer's own window position, so
        // the container lands over the point chosen in showMoreKeysPanel.
        lp.leftMargin = CoordinateUtils.x(mWindowCoords) - CoordinateUtils.x(parentCoords);
        lp.topMargin = CoordinateUtils.y(mWindowCoords) - CoordinateUtils.y(parentCoords);
        parentView.addView(container, lp);
    }

    @Override
    public void removeFromParent() {
        final View container = getContainerView();
        if (container.getParent() instanceof ViewGroup) {
            ((ViewGroup) container.getParent()).removeView(container);
        }
    }

    @Override
    public boolean isShowingInParent() {
        return getContainerView().getParent() != null;
    }

    @Override
    public int translateX(final int x) {
        // Example: with the panel origin at x 780, a parent x of 800 becomes panel x 20.
        return x - mOriginX;
    }

    @Override
    public int translateY(final int y) {
        return y - mOriginY;
    }

    private void selectKey(final int x, final int y) {
        final Key key = mKeyDetector.detectHitKey(x, y);
        // Returns early while the same key (or no key) stays under the finger, so moves within one
        // key cause no redraw.
        if (key == mCurrentKey) {
            return;
        }
        if (mCurrentKey != null) {
            mCurrentKey.onReleased();
        }
        mCurrentKey = key;
        if (key != null) {
            key.onPressed();
        }
        invalidate();
    }

    @Override
    public void onDownEvent(final int x, final int y, final int pointerId, final long eventTime) {
        selectKey(x, y);
    }

    @Override
    public void onMoveEvent(final int x, final int y, final int pointerId, final long eventTime) {
        selectKey(x, y);
    }

    @Override
    public void onUpEvent(final int x, final int y, final int pointerId, final long eventTime) {
        // The last position decides the key, since the finger may have moved after the last move
        // event.
        selectKey(x, y);
        final Key key = mCurrentKey;
        mCurrentKey = null;
        if (key != null) {
            key.onReleased();
            final int code = key.getCode();
            // The listener gets the same press, input, release order as a normal tap; output-text
            // keys send their text instead of a code, and no touch coordinates are given.
            mListener.onPressKey(code, 0, true);
            if (code == Constants.CODE_OUTPUT_TEXT) {
                mListener.onTextInput(key.getOutputText());
            } else {
                mListener.onCodeInput(code, Constants.NOT_A_COORDINATE,
                        Constants.NOT_A_COORDINATE, false);
            }
            mListener.onReleaseKey(code, false);
        }
        // Dismissed whether or not a key was typed, so lifting outside every key just closes the
        // panel.
        dismissMoreKeysPanel();
    }

    @Override
    public void dismissMoreKeysPanel() {
        if (mController != null) {
            mController.onDismissMoreKeysPanel();
        }
    }

    @Override
    public boolean onTouchEvent(final MotionEvent me) {
        final int x = (int) me.getX();
        final int y = (int) me.getY();
        // Direct touches count as pointer 0; other actions, such as a second finger, are ignored
        // but still consumed.
        switch (me.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDownEvent(x, y, 0, me.getEventTime());
                break;
            case MotionEvent.ACTION_MOVE:
                onMoveEvent(x, y, 0, me.getEventTime());
                break;
            case MotionEvent.ACTION_UP:
                onUpEvent(x, y, 0, me.getEventTime());
                break;
            case MotionEvent.ACTION_CANCEL:
                dismissMoreKeysPanel();
                break;
        }
        return true;
    }
}
