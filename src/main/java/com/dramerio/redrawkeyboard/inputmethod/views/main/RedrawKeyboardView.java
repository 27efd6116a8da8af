/*
 * Draws a themed keyboard by replacing the parent view's key rendering with its own pass over
 * every non-spacer key, and sends touches to the language or email-extension popup while one is
 * open. A keyboard layout set is built from the stored layout params once the view has a nonzero
 * size, and the element id picks which keyboard of that set is shown. Theme, typeface and text
 * sizes are pushed to the key preview choreographer, the popups and the more-keys keyboard view so
 * they share one look. Holding space or '@' can open a popup instead of a more-keys panel; other
 * keys get a cached more-keys keyboard shown inside the preview placer view attached to the
 * window's content view.
 */
package com.dramerio.redrawkeyboard.inputmethod.views.main;

import android.content.Context;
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

import com.android.inputmethod.keyboard.Key;
import com.android.inputmethod.keyboard.Keyboard;
import com.android.inputmethod.keyboard.KeyboardId;
import com.android.inputmethod.keyboard.KeyboardLayoutSet;
import com.android.inputmethod.keyboard.MainKeyboardView;
import com.android.inputmethod.keyboard.MoreKeysKeyboard;
import com.android.inputmethod.keyboard.MoreKeysKeyboardView;
import com.android.inputmethod.keyboard.MoreKeysPanel;
import com.android.inputmethod.keyboard.PointerTracker;
import com.android.inputmethod.keyboard.internal.DrawingPreviewPlacerView;
import com.android.inputmethod.keyboard.internal.KeyPreviewDrawParams;
import com.android.inputmethod.keyboard.internal.MoreKeySpec;
import com.android.inputmethod.latin.common.Constants;
import com.android.inputmethod.latin.common.CoordinateUtils;
import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.inputmethod.views.IncognitoShowTutorialPopup;
import com.dramerio.redrawkeyboard.inputmethod.views.KeyboardTextSizes;
import com.dramerio.redrawkeyboard.inputmethod.views.SelectEmailExtensionPopup;
import com.dramerio.redrawkeyboard.inputmethod.views.SelectLanguagePopup;
import com.dramerio.redrawkeyboard.languages.Language;
import com.dramerio.redrawkeyboard.themes.KeyboardThemeResources;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

/**
 * A keyboard view that draws its keys with the current theme and shows the language,
 * email extension and incognito popups.
 */
public class RedrawKeyboardView extends MainKeyboardView {

    /**
     * Built by inflateKeyboardLayoutSet and reset to null whenever new layout params arrive; while
     * it is null, setKeyboardElementId only records the requested id.
     */
    private KeyboardLayoutSet mKeyboardLayoutSet;
    private KeyboardLayoutParams mKeyboardLayoutParams;
    /**
     * Element id requested by the caller and used to pick a keyboard from the next layout set
     * built, whereas the layout set element id below holds the id of the keyboard actually
     * returned, which isAlphabetKeyboard tests.
     */
    private int mKeyboardElementId = 0;
    private int mKeyboardLayoutSetElementId = 0;
    private KeyboardThemeResources mThemeResources;
    private Typeface mTypeface;
    private KeyboardTextSizes mTextSizes;
    /**
     * One paint shared by every label and hint drawn in drawKeys; each draw method sets text size,
     * color and alignment itself before drawing, so nothing carries over from one key to the next.
     */
    private final Paint mPaint = new Paint();
    private final Paint.FontMetrics mFontMetrics = new Paint.FontMetrics();
    /**
     * Reused buffer that showKeyPreview fills with this view's location in the window.
     */
    private final int[] mOriginCoords = CoordinateUtils.newInstance();
    /**
     * More-keys keyboards built per key; weak keys let an entry go once its Key is no longer
     * referenced, and setKeyboard clears every entry because they were built against the previous
     * keyboard.
     */
    private final WeakHashMap<Key, Keyboard> mMoreKeysKeyboardCache = new WeakHashMap<>();
    private final KeyPreviewDrawParams mKeyPreviewDrawParams;
    /**
     * Inflated once in the constructor with no parent; the theme, typeface and text size setters
     * reach the MoreKeysKeyboardView inside it by id.
     */
    private final View mMoreKeysKeyboardContainer;
    /**
     * Panel currently shown in the placer view, or null; set in onShowMoreKeysPanel and cleared in
     * onDismissMoreKeysPanel.
     */
    private MoreKeysPanel mMoreKeysPanel;
    private final boolean mConfigShowMoreKeysKeyboardAtTouchedPoint;
    private final DrawingPreviewPlacerView mDrawingPreviewPlacerView;
    private boolean mPreviewEnabled = true;
    private boolean mVoiceEnabled = true;
    /**
     * Delay handed to the timer handler when a preview is dismissed without hardware acceleration;
     * replaced by setKeyPreviewPopupEnabled.
     */
    private long mPreviewDismissDelay = 70;

    private final List<Language> mEnabledLanguages = new ArrayList<>();
    /**
     * Index into mEnabledLanguages of the language whose short name is drawn on the space bar;
     * setLanguages keeps it inside the list's range.
     */
    private int mSelectedLanguageIndex;
    private final SelectLanguagePopup mLangSelectPopup;
    private final SelectEmailExtensionPopup mEmailExtensionPopup;
    private final IncognitoShowTutorialPopup mIncognitoPopup;
    private final RedrawKeyPreviewChoreographer mKeyPreviewChoreographer;

    public RedrawKeyboardView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RedrawKeyboardView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        // Created here but added to the window's content view only in onAttachedToWindow; key
        // previews and more-keys panels are drawn in it rather than in this view.
        mDrawingPreviewPlacerView = new DrawingPreviewPlacerView(context, attrs);
        mKeyPreviewChoreographer = new RedrawKeyPreviewChoreographer(mDrawingPreviewPlacerView);
        // Each popup receives the application context, not the context passed to this constructor.
        mLangSelectPopup = new SelectLanguagePopup(context.getApplicationContext(), this);
        mEmailExtensionPopup = new SelectEmailExtensionPopup(context.getApplicationContext(), this);
        mIncognitoPopup = new IncognitoShowTutorialPopup(context.getApplicationContext(), this);

        mPaint.setAntiAlias(true);

        // Attributes come from the MainKeyboardView styleable with R.style.MainKeyboardView as
        // default, and every value, including the preview draw params, must be read before the
        // array is recycled.
        final TypedArray mainKeyboardViewAttr = context.obtainStyledAttributes(attrs,
                R.styleable.MainKeyboardView, defStyle, R.style.MainKeyboardView);
        mKeyPreviewDrawParams = new KeyPreviewDrawParams(mainKeyboardViewAttr);
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        final int moreKeysKeyboardLayoutId = mainKeyboardViewAttr.getResourceId(R.styleable.MainKeyboardView_moreKeysKeyboardLayout, 0);
        mConfigShowMoreKeysKeyboardAtTouchedPoint = mainKeyboardViewAttr.getBoolean(
                R.styleable.MainKeyboardView_showMoreKeysKeyboardAtTouchedPoint, false);
        // The layout id falls back to 0 when the attribute is absent; the setters expect the
        // inflated layout to contain R.id.more_keys_keyboard_view.
        mMoreKeysKeyboardContainer = inflater.inflate(moreKeysKeyboardLayoutId, null);
        mainKeyboardViewAttr.recycle();
        // Runs last because it reaches the choreographer, two of the popups and the more-keys
        // view, all of which must already exist.
        setTypeface(Typeface.DEFAULT);
    }

    /**
     * Throws IllegalArgumentException for a null or empty list or an index outside 0..size-1; with
     * three languages only 0, 1 and 2 pass. The list is copied into mEnabledLanguages, while the
     * popup is handed the caller's list itself.
     */
    public void setLanguages(List<Language> languages, int selectedLanguageIndex) {
        if (languages == null || languages.size() < 1 ||
                selectedLanguageIndex < 0 || selectedLanguageIndex >= languages.size())
            throw new IllegalArgumentException();

        mEnabledLanguages.clear();
        mEnabledLanguages.addAll(languages);
        mSelectedLanguageIndex = selectedLanguageIndex;
        mLangSelectPopup.setLanguages(languages, selectedLanguageIndex);
        invalidate();
    }

    /**
     * New params discard the old layout set and both element ids, so element 0 is shown unless
     * setKeyboardElementId follows.
     */
    public void setKeyboardLayoutParams(final KeyboardLayoutParams keyboardLayoutParams) {
        mKeyboardLayoutParams = keyboardLayoutParams;
        mKeyboardLayoutSet = null;
        mKeyboardElementId = 0;
        mKeyboardLayoutSetElementId = 0;

        // With a zero measured width or height the layout set cannot get its geometry yet, so
        // building waits for onSizeChanged.
        if (!requiresMeasuring()) {
            inflateKeyboardLayoutSet();
        }
    }

    /**
     * The theme must be non-null, since its swipe trail color is read directly here; key drawing
     * passes it to LatinIMEKeyUtils and the voice hint reads it directly, so it has to be set
     * before keys are drawn.
     */
    public void setKeyboardTheme(final KeyboardThemeResources theme) {
        mThemeResources = theme;
        mKeyPreviewChoreographer.setKeyboardTheme(mThemeResources);
        mLangSelectPopup.setTheme(mThemeResources);
        mEmailExtensionPopup.setTheme(mThemeResources);
        mIncognitoPopup.setTheme(mThemeResources);
        getGestureTrailsDrawingPreview().getDrawingParams().mTrailColor = mThemeResources.swipeTrailColor;
        final MoreKeysKeyboardView moreKeysKeyboardView =
                mMoreKeysKeyboardContainer.findViewById(R.id.more_keys_keyboard_view);
        moreKeysKeyboardView.setKeyboardTheme(theme);
        invalidate();
    }

    /**
     * The typeface reaches the label and hint paint, preview labels, the language and email popups
     * and the more-keys view; the incognito popup is not given it.
     */
    public void setTypeface(final Typeface typeface) {
        mTypeface = typeface;
        mPaint.setTypeface(typeface);
        mKeyPreviewChoreographer.setPreviewLabelTypeface(mTypeface);
        mLangSelectPopup.setTypeface(mTypeface);
        mEmailExtensionPopup.setTypeface(mTypeface);
        final MoreKeysKeyboardView moreKeysKeyboardView =
                mMoreKeysKeyboardContainer.findViewById(R.id.more_keys_keyboard_view);
        moreKeysKeyboardView.setTypeface(mTypeface);
        invalidate();
    }

    /**
     * textSizes must be non-null: its preview size is read at once, and drawing reads label and
     * hint sizes from it later.
     */
    public void setKeyboardTextSizes(final KeyboardTextSizes textSizes) {
        mTextSizes = textSizes;
        mKeyPreviewChoreographer.setPreviewLabelTextSize(textSizes.getPreviewTextSize());
        final MoreKeysKeyboardView moreKeysKeyboardView =
                mMoreKeysKeyboardContainer.findViewById(R.id.more_keys_keyboard_view);
        moreKeysKeyboardView.setKeyboardTextSizes(textSizes);
        invalidate();
    }

    /**
     * With a layout set present the keyboard is swapped immediately; otherwise the id is only
     * stored for inflateKeyboardLayoutSet. The layout set id is then replaced by the id of the
     * keyboard actually returned, so isAlphabetKeyboard follows what is shown.
     */
    public void setKeyboardElementId(final int keyboardElementId) {
        mKeyboardElementId = keyboardElementId;
        mKeyboardLayoutSetElementId = keyboardElementId;
        if (mKeyboardLayoutSet != null) {
            final Keyboard newKeyboard = mKeyboardLayoutSet.getKeyboard(keyboardElementId);
            // Goes through the overridden setKeyboard, which also clears the more-keys cache, and
            // runs even when the set returned null.
            setKeyboard(newKeyboard);
            if (newKeyboard != null) {
                mKeyboardLayoutSetElementId = newKeyboard.mId.mElementId;
            }
        }
    }

    public void setLanguageListener(SelectLanguagePopup.Listener listener) {
        mLangSelectPopup.setListener(listener);
    }

    public void setEmailExtensionListener(SelectEmailExtensionPopup.Listener listener) {
        mEmailExtensionPopup.setListener(listener);
    }

    /**
     * Needs a keyboard to be set, as getKeyboard() is dereferenced without a check; the same holds
     * for the two popup methods below.
     */
    public void showIncognitoPopup() {
        // Anchored on the space key (code 32).
        mIncognitoPopup.showPopup(getKeyboard().getKey(Constants.CODE_SPACE));
    }

    public void showLanguagePopup() {
        // Anchored on the space key (code 32).
        mLangSelectPopup.showPopup(getKeyboard().getKey(Constants.CODE_SPACE));
    }

    public void showEmailExtensionPopup() {
        // Anchored on the '@' key (code 64).
        mEmailExtensionPopup.showPopup(getKeyboard().getKey(Constants.CODE_AT));
    }

    /**
     * Only decides whether voice keys get the voice hint in drawKeyHint; no invalidate follows, so
     * the change appears at the next redraw.
     */
    public void setVoiceEnabled(boolean enabled) {
        mVoiceEnabled = enabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent me) {

        // Without a keyboard the event is not consumed.
        if (getKeyboard() == null)
            return false;

        // An open language or email popup takes every event, so the keys beneath get none; the
        // language popup is checked first, and the incognito popup never intercepts touches.
        if (mLangSelectPopup.isShowing()) {
            mLangSelectPopup.handleEvent(me);
            return true;
        } else if (mEmailExtensionPopup.isShowing()) {
            mEmailExtensionPopup.handleEvent(me);
            return true;
        }

        return super.onTouchEvent(me);
    }

    /**
     * Only stores the values: showKeyPreview checks the flag, and the non-accelerated branch of
     * dismissKeyPreview uses the delay.
     */
    @Override
    public void setKeyPreviewPopupEnabled(final boolean previewEnabled, final int delay) {
        mPreviewEnabled = previewEnabled;
        mPreviewDismissDelay = delay;
    }

    /**
     * Per-key requests become a whole-view invalidate because onDraw repaints every key each time.
     */
    @Override
    public void invalidateAllKeys() {
        invalidate();
    }

    @Override
    public void invalidateKey(final Key key) {
        invalidate();
    }

    @Override
    public MoreKeysPanel showMoreKeysKeyboard(final Key key, final PointerTracker tracker) {
        // A held space picks one of two or more languages, a held '@' in an e-mail field an
        // extension: the popup takes the finger from the key.
        final boolean languages = key.getCode() == ' ' && mEnabledLanguages.size() > 1;
        // && binds tighter than ||, so this reads as languages OR ('@' AND email editor). A held
        // space with a single language fails both and falls through to the normal more-keys path;
        // layout params are dereferenced only for '@'.
        if (languages || key.getCode() == '@'
                && KeyboardLayoutSet.isEmailEditor(mKeyboardLayoutParams.getEditorInfo())) {
            // Ends tracking of the pointer that held the key before the popup opens; returning
            // null then means no more-keys panel is shown.
            cancelAllOngoingEvents();
            if (languages) {
                showLanguagePopup();
            } else {
                showEmailExtensionPopup();
            }
            return null;
        }
        final MoreKeySpec[] moreKeys = key.getMoreKeys();
        if (moreKeys == null) {
            return null;
        }
        // Built keyboards are reused per key until setKeyboard clears the cache.
        Keyboard moreKeysKeyboard = mMoreKeysKeyboardCache.get(key);
        if (moreKeysKeyboard == null) {
            // The preview flag holds only when previews are enabled, the key allows one, there is
            // exactly one more key and the preview's visible width is positive.
            final boolean needsToShowKeyPreviewPopup = mKeyPreviewDrawParams.isPopupEnabled()
                    && !key.noKeyPreview() && moreKeys.length == 1
                    && mKeyPreviewDrawParams.getVisibleWidth() > 0;
            moreKeysKeyboard = new MoreKeysKeyboard.Builder(getContext(), key, getKeyboard(),
                    needsToShowKeyPreviewPopup, mKeyPreviewDrawParams.getVisibleWidth(),
                    mKeyPreviewDrawParams.getVisibleHeight(),
                    newLabelPaint(key)).build();
            mMoreKeysKeyboardCache.put(key, moreKeysKeyboard);
        }
        final View container = mMoreKeysKeyboardContainer;
        final MoreKeysKeyboardView moreKeysKeyboardView = container.findViewById(
                R.id.more_keys_keyboard_view);
        moreKeysKeyboardView.setKeyboard(moreKeysKeyboard);
        moreKeysKeyboardView.setKeyboard(moreKeysKeyboard);
        container.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final int[] lastCoords = CoordinateUtils.newInstance();
        tracker.getLastCoordinates(lastCoords);
        // With a key preview the panel is centered on the key, otherwise it may follow the touch.
        boolean isShownFromKeyCenterPoint = mKeyPreviewDrawParams.isPopupEnabled() && !key.noKeyPreview();
        // The touched point is used only when configured and the panel is not tied to a key
        // preview; otherwise pointX is the key center, e.g. a key at x 100 with width 60 gives
        // 130.
        final boolean showKeysActivated = mConfigShowMoreKeysKeyboardAtTouchedPoint &&
                !isShownFromKeyCenterPoint;
        final int pointX = showKeysActivated
                ? CoordinateUtils.x(lastCoords)
                : key.getX() + key.getWidth() / 2;
        // Vertical anchor is the key's top plus the preview's visible offset, whichever horizontal
        // anchor was chosen.
        final int pointY = key.getY() + mKeyPreviewDrawParams.getVisibleOffset();
        moreKeysKeyboardView.showMoreKeysPanel(this, this,
                pointX, pointY, getKeyboardActionListener());
        return moreKeysKeyboardView;
    }

    @Override
    public void onShowMoreKeysPanel(final MoreKeysPanel panel) {
        locatePreviewPlacerView();
        onDismissMoreKeysPanel();
        // The pointer tracker factory may be null, so the release step is skipped then.
        if (mPointerTrackerFactory != null) {
            mPointerTrackerFactory.setReleasedKeyGraphicsToAllKeys();
        }
        panel.showInParent(mDrawingPreviewPlacerView);
        mMoreKeysPanel = panel;
    }

    @Override
    public boolean isShowingMoreKeysPanel() {
        // True only when a panel was recorded and it still reports being inside its parent.
        return mMoreKeysPanel != null && mMoreKeysPanel.isShowingInParent();
    }

    @Override
    public void onDismissMoreKeysPanel() {
        if (isShowingMoreKeysPanel()) {
            mMoreKeysPanel.removeFromParent();
            mMoreKeysPanel = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs on every attach; installPreviewPlacerView returns early when the placer is already
        // a child of the content view.
        installPreviewPlacerView();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clears the previews and panels inside the placer but leaves the placer itself attached
        // to the content view.
        mDrawingPreviewPlacerView.removeAllViews();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Outside edit mode the layout set is rebuilt for every size change with the new padded
        // size; this is also where building deferred by setKeyboardLayoutParams happens.
        if (!isInEditMode()) {
            inflateKeyboardLayoutSet();
        }
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        // In the layout editor the view is filled with one color and no keys are drawn, so the
        // editor preview needs no theme or keyboard.
        if (isInEditMode()) {
            canvas.drawColor(0xFFE55525);
            return;
        }
        drawKeys(canvas);
    }

    @Override
    protected void showKeyPreview(final Key key) {
        if (mPreviewEnabled) {
            // This view's window location, width and height go to the placer and the choreographer
            // so the preview is placed relative to the keyboard.
            getLocationInWindow(mOriginCoords);
            mDrawingPreviewPlacerView.setKeyboardViewGeometry(mOriginCoords, getWidth(), getHeight());
            mKeyPreviewChoreographer.showKeyPreview(key, mOriginCoords, getWidth(), true);
        }
    }

    @Override
    protected void dismissKeyPreviewWithoutDelay(final Key key) {
        mKeyPreviewChoreographer.dismissKeyPreview(key, false);
    }

    @Override
    protected void dismissKeyPreview(final Key key) {
        // With hardware acceleration the choreographer dismisses with true, against false in
        // dismissKeyPreviewWithoutDelay; otherwise the timer handler posts the dismissal after
        // mPreviewDismissDelay.
        if (isHardwareAccelerated()) {
            mKeyPreviewChoreographer.dismissKeyPreview(key, true);
        } else {
            mTimerHandler.postDismissKeyPreview(key, mPreviewDismissDelay);
        }
    }

    /**
     * Stretches the theme background over the whole view, padding included.
     */
    private void drawBackground(final Canvas canvas) {
        mThemeResources.keyboardBackground.setBounds(0, 0, getWidth(), getHeight());
        mThemeResources.keyboardBackground.draw(canvas);
    }

    /**
     * Keys are drawn in getSortedKeys order. The canvas is moved to each key's origin plus padding
     * so helpers draw in key-local coordinates, and moved back after each key; without the reverse
     * translate every later key would be offset by the sum of all earlier ones.
     */
    private void drawKeys(final Canvas canvas) {
        final Keyboard keyboard = getKeyboard();
        if (keyboard == null) {
            return;
        }
        final boolean hasLanguagesEnabled = (mEnabledLanguages != null && !mEnabledLanguages.isEmpty());
        // Draw key background and key label
        for (final Key key : keyboard.getSortedKeys()) {
            // Do not draw spacer.
            if (key.isSpacer()) continue;

            final int keyDrawX = key.getX() + getPaddingLeft();
            final int keyDrawY = key.getY() + getPaddingTop();
            canvas.translate(keyDrawX, keyDrawY);
            drawKeyBackground(canvas, key);

            // The space key shows the selected language's short name only on alphabet keyboards in
            // text fields with languages set, otherwise its icon; it never gets a label or hint.
            if (LatinIMEKeyUtils.isSpaceKey(key)) {
                if (enableLanguageOnSpacebar() && hasLanguagesEnabled)
                    drawLanguageLabel(canvas, key);
                else
                    drawKeyIcon(canvas, key);
            } else {
                drawKeyIcon(canvas, key);
                drawKeyLabel(canvas, key);
                drawKeyHint(canvas, key);
            }

            canvas.translate(-keyDrawX, -keyDrawY);
        }
    }

    /**
     * Checks the id of the keyboard the layout set returned, not the requested id.
     */
    public boolean isAlphabetKeyboard() {
        // Element ids 0 to 4 are the alphabet keyboards and their shift states.
        return (mKeyboardLayoutSetElementId == KeyboardId.ELEMENT_ALPHABET ||
                mKeyboardLayoutSetElementId == KeyboardId.ELEMENT_ALPHABET_AUTOMATIC_SHIFTED ||
                mKeyboardLayoutSetElementId == KeyboardId.ELEMENT_ALPHABET_MANUAL_SHIFTED ||
                mKeyboardLayoutSetElementId == KeyboardId.ELEMENT_ALPHABET_SHIFT_LOCK_SHIFTED ||
                mKeyboardLayoutSetElementId == KeyboardId.ELEMENT_ALPHABET_SHIFT_LOCKED);
    }

    /**
     * True with no params or editor info, or when the input class is TEXT or NULL; a number field
     * (TYPE_CLASS_NUMBER) gives false, which turns on the big key theme and hides the language
     * label.
     */
    private boolean isTextInputType() {
        return mKeyboardLayoutParams == null ||
                mKeyboardLayoutParams.getEditorInfo() == null ||
                ((mKeyboardLayoutParams.getEditorInfo().inputType & InputType.TYPE_MASK_CLASS)
                        == InputType.TYPE_CLASS_TEXT ||
                        (mKeyboardLayoutParams.getEditorInfo().inputType & InputType.TYPE_MASK_CLASS)
                                == InputType.TYPE_NULL);
    }

    private boolean useBigKeyTheme() {
        return !isTextInputType();
    }

    public boolean enableLanguageOnSpacebar() {
        return isAlphabetKeyboard() &&
                isTextInputType();
    }

    private void drawKeyBackground(final Canvas canvas, final Key key) {
        // The background is picked per key, with the big key variant whenever the field is not a
        // text field.
        Drawable background = LatinIMEKeyUtils.selectBackground(key, mThemeResources, useBigKeyTheme());
        drawKeyDrawable(canvas, key, background);
    }

    private void drawKeyDrawable(final Canvas canvas, final Key key, final Drawable d) {
        final int drawableWidth, drawableHeight;
        // A nine-patch current state or an unknown intrinsic size (-1) stretches to the key;
        // otherwise the drawable keeps its intrinsic size and is centered. A 48 px icon on a 121
        // px key gets bgLeft (121-48)/2 = 36; a drawable larger than the key gets a negative
        // offset and spills over both sides.
        if ((d.getCurrent() instanceof NinePatchDrawable) || d.getIntrinsicWidth() == -1) {
            drawableWidth = key.getWidth();
        } else {
            drawableWidth = d.getIntrinsicWidth();
        }
        if ((d.getCurrent() instanceof NinePatchDrawable) || d.getIntrinsicHeight() == -1) {
            drawableHeight = key.getHeight();
        } else {
            drawableHeight = d.getIntrinsicHeight();
        }

        int bgLeft = (key.getWidth() - drawableWidth) / 2;
        int bgTop = (key.getHeight() - drawableHeight) / 2;
        d.setBounds(bgLeft, bgTop, bgLeft + drawableWidth, bgTop + drawableHeight);
        d.draw(canvas);
    }

    private void drawLanguageLabel(final Canvas canvas, final Key key) {
        // The index is valid because setLanguages checks it, and drawKeys calls this only when the
        // list is non-empty.
        drawLabelOverKey(canvas, key, mEnabledLanguages.get(mSelectedLanguageIndex).getShortName());
    }

    private void drawKeyHint(final Canvas canvas, final Key key) {
        // The voice hint is as tall as the hint text size and its width keeps the drawable's
        // aspect ratio; a 24x32 drawable at size 16 becomes 12 wide. It sits top right, inset 11%
        // of the key width and 15% of its height.
        if (key.isVoiceKey() && mVoiceEnabled) {
            // Draw voice hint
            final float padLRWidth = key.getWidth() * 0.11f;
            final float padTHeight = key.getHeight() * 0.15f;
            Drawable voice_hint = mThemeResources.getVoiceHintDrawable(getContext());
            float hintSize = mTextSizes.getHintTextSize();
            float hintWidth = voice_hint.getIntrinsicWidth() * hintSize / (float) voice_hint.getIntrinsicHeight();
            float hintLeft = key.getWidth() - hintWidth - padLRWidth;
            voice_hint.setBounds((int) hintLeft, (int) padTHeight, (int) (hintLeft + hintWidth), (int) (padTHeight + hintSize));
            voice_hint.draw(canvas);
        } else if (!TextUtils.isEmpty(key.getHintLabel())) {
            // Draw hint label.
            final float padLRWidth = key.getWidth() * 0.22f;
            final float padTHeight = key.getHeight() * 0.08f;
            mPaint.setTextSize(mTextSizes.getHintTextSize());
            mPaint.getFontMetrics(mFontMetrics);
            final float x = key.getWidth() - padLRWidth;
            final float y = padTHeight - mFontMetrics.ascent;
            mPaint.setColor(LatinIMEKeyUtils.selectHintColor(key, mThemeResources, useBigKeyTheme()));
            mPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(key.getHintLabel(), 0, key.getHintLabel().length(), x, y, mPaint);
        }
    }

    private void drawKeyLabel(final Canvas canvas, final Key key) {
        if (!TextUtils.isEmpty(key.getLabel())) {
            drawLabelOverKey(canvas, key, key.getLabel());
        }
    }

    private void drawLabelOverKey(final Canvas canvas, final Key key, final String label) {
        mPaint.setTextSize(LatinIMEKeyUtils.selectTextSize(key, mTextSizes));
        mPaint.getFontMetrics(mFontMetrics);
        final float x = key.getWidth() * 0.5f;
        // Centers the glyphs vertically using the font's top (negative) and descent: height 100,
        // top -30 and descent 8 give (100+30)/2 - 8 = 57.
        final float y = (key.getHeight() - mFontMetrics.top) * 0.5f - mPaint.descent();
        mPaint.setColor(LatinIMEKeyUtils.selectTextColor(key, mThemeResources, useBigKeyTheme()));
        mPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(label, 0, label.length(), x, y, mPaint);
    }

    private void drawKeyIcon(final Canvas canvas, final Key key) {
        // Keys without an icon get null and draw nothing; the key's state is applied so a
        // state-dependent drawable matches the key.
        final Drawable icon = LatinIMEKeyUtils.selectIcon(getContext(), getKeyboard(), key, mThemeResources);
        if (icon == null) {
            return;
        }
        icon.setState(LatinIMEKeyUtils.getState(key));
        drawKeyDrawable(canvas, key, icon);
    }

    /**
     * Uses the size inside the padding and does nothing without layout params. It calls
     * super.setKeyboard directly, so the more-keys cache is not cleared on this path.
     */
    private void inflateKeyboardLayoutSet() {
        final int keyboardWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        final int keyboardHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        if (mKeyboardLayoutParams != null) {
            mKeyboardLayoutSet = new KeyboardLayoutSet.Builder(
                    getContext(), mKeyboardLayoutParams.getEditorInfo())
                    .setKeyboardGeometry(keyboardWidth, keyboardHeight)
                    .setSubtype(mKeyboardLayoutParams.getSubtype())
                    .setSplitLayoutEnabledByUser(mKeyboardLayoutParams.isSplitLayoutEnabledByUser())
                    .setLanguageSwitchKeyEnabled(mKeyboardLayoutParams.isLanguageSwitchKeyEnabled())
                    .setVoiceInputKeyEnabled(mKeyboardLayoutParams.isVoiceInputKeyEnabled())
                    .build();
            final Keyboard keyboard = mKeyboardLayoutSet.getKeyboard(mKeyboardElementId);
            super.setKeyboard(keyboard);
            if (keyboard != null) {
                mKeyboardLayoutSetElementId = keyboard.mId.mElementId;
            }
        }
    }

    /**
     * Adds the placer to the root's android.R.id.content group, returning early when either is
     * missing or the placer is already its child.
     */
    private void installPreviewPlacerView() {
        final View rootView = getRootView();
        if (rootView == null) {
            return;
        }
        final ViewGroup placer = rootView.findViewById(android.R.id.content);
        if (placer == null) {
            return;
        }
        if (placer.indexOfChild(mDrawingPreviewPlacerView) != -1) {
            // Already installed.
            return;
        }
        // If mDrawingPreviewPlacerView has already been added to a view hierarchy, remove it.
        final ViewParent oldParent = mDrawingPreviewPlacerView.getParent();
        if (oldParent == placer) {
            return;
        }
        // A view can have only one parent, so it is taken out of any other group before addView.
        if (oldParent instanceof ViewGroup) {
            ((ViewGroup) oldParent).removeView(mDrawingPreviewPlacerView);
        }
        // Install mDrawingPreviewPlacerView in the view hierarchy.
        placer.addView(mDrawingPreviewPlacerView);
    }

    private boolean requiresMeasuring() {
        return getMeasuredWidth() == 0 || getMeasuredHeight() == 0;
    }

    /**
     * A new keyboard makes every cached more-keys keyboard stale, hence the clear.
     */
    @Override
    public void setKeyboard(final Keyboard keyboard) {
        super.setKeyboard(keyboard);
        mMoreKeysKeyboardCache.clear();
    }

    /**
     * Paint handed to the more-keys builder: with a key, color, typeface and size come from the
     * key's own selection against the key draw params; with null, only this view's typeface and
     * the default label size are set.
     */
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

}
