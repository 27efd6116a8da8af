/*
 * Extends KeyboardSwitcher, owns the RedrawInputView and tracks which keyboard element is showing
 * in mElementId. onCreateInputView builds the view; many methods return early or give null until
 * it has run, while the rest need the view to exist. onStartInputView reapplies the settings and
 * look for each new field, then shows either the emoji palette (once, after a sticker request) or
 * the plain alphabet. Key codes reach onCodeInput, which switches elements and panels, and panel
 * changes are announced to Listener objects through notifyStateChanged.
 */
package com.dramerio.redrawkeyboard.inputmethod;

import android.graphics.Typeface;
import android.os.SystemClock;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.android.inputmethod.keyboard.Keyboard;
import com.android.inputmethod.keyboard.KeyboardId;
import com.android.inputmethod.keyboard.KeyboardSwitcher;
import com.android.inputmethod.latin.RichInputMethodSubtype;
import com.android.inputmethod.latin.common.Constants;
import com.android.inputmethod.latin.settings.Settings;
import com.android.inputmethod.latin.settings.SettingsValues;
import com.android.inputmethod.latin.utils.ResourceUtils;
import com.dramerio.redrawkeyboard.RedrawPreferences;
import com.dramerio.redrawkeyboard.fonts.FontManager;
import com.dramerio.redrawkeyboard.inputmethod.components.LegacyComponent;
import com.dramerio.redrawkeyboard.inputmethod.views.KeyboardTextSizes;
import com.dramerio.redrawkeyboard.inputmethod.views.RedrawInputView;
import com.dramerio.redrawkeyboard.inputmethod.views.googleviews.TranslateLanguagesKeyboardView;
import com.dramerio.redrawkeyboard.inputmethod.views.main.KeyboardLayoutParams;
import com.dramerio.redrawkeyboard.inputmethod.views.main.RedrawEmojiSuggestionStripView;
import com.dramerio.redrawkeyboard.inputmethod.views.main.RedrawEncryptionDecryptedView;
import com.dramerio.redrawkeyboard.inputmethod.views.main.RedrawKeyboardView;
import com.dramerio.redrawkeyboard.inputmethod.views.main.RedrawSuggestionStripView;
import com.dramerio.redrawkeyboard.inputmethod.views.menu.NewRedrawMenuKeyboardView;
import com.dramerio.redrawkeyboard.themes.ThemeManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes the input view and decides what it shows: the keyboard (alphabet in its shift states,
 * or symbols), the menu, the emoji palette or the other panels, dressed in the current theme,
 * typeface and sizes.
 * <p>
 * Shift: one tap shifts the next letter only; a second tap within {@link #DOUBLE_TAP_TIMEOUT_MS}
 * (a double tap) locks it, and a tap on the locked shift unlocks it.
 */
public class RedrawKeyboardSwitcher extends KeyboardSwitcher {
    /**
     * Told after a change of the visible panel or strip layout; shift and symbol changes do not
     * notify.
     */
    public interface Listener {
        void onKeyboardStateChanged();
    }

    /** The menu page last shown. */
    public static NewRedrawMenuKeyboardView.Page sCurrentPage;
    /** Set by the app when the user asked to use a sticker pack: the palette opens on it. */
    public static boolean sIsFromStickers;
    /**
     * Marks the sticker request as handled, so onStartInputView opens the palette only once; this
     * class never clears it.
     */
    public static boolean sStickersScreenSet;

    /**
     * The longest gap between two shift taps that still counts as a double tap: taps at 1000 and
     * 1250 ms lock shift, while taps at 1000 and 1350 ms do not.
     */
    static final long DOUBLE_TAP_TIMEOUT_MS = 300;
    /**
     * Means no pending shift tap. It is checked before the subtraction in onShift, so now -
     * mLastShiftTime is never computed with it.
     */
    private static final long NOT_A_TIME = Long.MIN_VALUE;

    /**
     * Short aliases for the KeyboardId element ids that mElementId takes.
     */
    private static final int ALPHABET = KeyboardId.ELEMENT_ALPHABET;
    private static final int ALPHABET_MANUAL_SHIFTED = KeyboardId.ELEMENT_ALPHABET_MANUAL_SHIFTED;
    private static final int ALPHABET_AUTOMATIC_SHIFTED =
            KeyboardId.ELEMENT_ALPHABET_AUTOMATIC_SHIFTED;
    private static final int ALPHABET_SHIFT_LOCKED = KeyboardId.ELEMENT_ALPHABET_SHIFT_LOCKED;
    private static final int SYMBOLS = KeyboardId.ELEMENT_SYMBOLS;
    private static final int SYMBOLS_SHIFTED = KeyboardId.ELEMENT_SYMBOLS_SHIFTED;

    private final RedrawInputMethodService mService;
    private final LatinIMESettings mSettings;
    /**
     * A plain list; notifyStateChanged walks over a copy, so a listener may add or remove itself
     * while it is being called.
     */
    private final List<Listener> mListeners = new ArrayList<>();
    private RedrawInputView mInputView;
    /**
     * Starts on the plain alphabet; only setKeyboardElement changes it.
     */
    private int mElementId = ALPHABET;
    /**
     * Uptime of the last single shift tap, or NOT_A_TIME after a lock or unlock so that the next
     * tap cannot form a double tap with it.
     */
    private long mLastShiftTime = NOT_A_TIME;
    /**
     * Set once a character is typed while shifted; requestUpdatingShiftState uses it to keep a
     * manual shift until the shift has been used.
     */
    private boolean mCharTypedWhileShifted;
    /**
     * The last auto-caps mode from the editor, where nonzero means caps are wanted; it is used
     * when leaving symbols.
     */
    private int mAutoCapsMode;

    public RedrawKeyboardSwitcher(final RedrawInputMethodService service) {
        mService = service;
        // The keyboard's settings follow the app's preferences from now on.
        mSettings = new LatinIMESettings(RedrawPreferences.getInstance());
    }

    public void addListener(final Listener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeListener(final Listener listener) {
        mListeners.remove(listener);
    }

    private void notifyStateChanged() {
        for (final Listener listener : new ArrayList<>(mListeners)) {
            listener.onKeyboardStateChanged();
        }
    }

    @Override
    public View onCreateInputView() {
        mInputView = RedrawInputView.inflate(mService, null);
        // Key and panel events from the views are delivered to the service.
        mInputView.setKeyboardViewsListeners(mService);
        applyLook();
        return mInputView;
    }

    /** Theme, typeface, text sizes and size of the keyboard, from the current choices. */
    public void applyLook() {
        // Does nothing until onCreateInputView has made the view.
        if (mInputView == null) {
            return;
        }
        mInputView.setKeyboardTheme(ThemeManager.getInstance().getCurrentTheme());
        final Typeface typeface = FontManager.getInstance().getCurrentTypeface();
        // FontManager may return null, and the system default typeface is used then.
        mInputView.setTypeface(typeface == null ? Typeface.DEFAULT : typeface);
        final RedrawPreferences preferences = RedrawPreferences.getInstance();
        // All four sizes are read from preferences on each call, so a change shows on the next
        // call.
        final KeyboardTextSizes textSizes = new KeyboardTextSizes(
                preferences.getCharKeyFontSize(), preferences.getLabelKeyFontSize(),
                preferences.getHintFontSize(), preferences.getKeyPreviewFontSize());
        // The main keyboard and the numbers row get the same sizes, so their labels match.
        mInputView.getKeyboardView().setKeyboardTextSizes(textSizes);
        mInputView.getNumbersView().setKeyboardTextSizes(textSizes);
        // The width is the resources' default keyboard width; only the height comes from
        // preferences.
        mInputView.setKeyboardGeometry(ResourceUtils.getDefaultKeyboardWidth(
                mService.getResources()), preferences.getKeyboardHeight());
    }

    @Override
    public void onStartInputView(final EditorInfo editorInfo) {
        if (mInputView == null) {
            return;
        }
        // Read for each new field, so changed settings take effect at the next input start.
        final SettingsValues settingsValues = Settings.getInstance().getCurrent();
        // The numbers row is shown or hidden first: the keyboard's geometry counts it.
        mInputView.getNumbersView().setVisibility(
                settingsValues.mNumbersRowEnabled ? View.VISIBLE : View.GONE);
        // The look is applied here as well as at creation, so theme, font and size changes show
        // without building a new view.
        applyLook();
        mInputView.updateKbdContainerBg();
        // One parameter set, built from this field's EditorInfo and the current subtype, serves
        // both the main keyboard and the numbers row.
        final KeyboardLayoutParams params = new KeyboardLayoutParams.Builder()
                .setEditorInfo(editorInfo)
                .setSubtype(new RichInputMethodSubtype(LegacyComponent.createSubtype(mService)))
                .setVoiceInputKeyEnabled(settingsValues.mShowsVoiceInputKey)
                .setLanguageSwitchKeyEnabled(settingsValues.mShowsLanguageSwitchKey)
                .setSplitLayoutEnabledByUser(settingsValues.mIsSplitKeyboardEnabled)
                .build();
        final RedrawKeyboardView keyboardView = mInputView.getKeyboardView();
        keyboardView.setKeyboardLayoutParams(params);
        keyboardView.setKeyPreviewPopupEnabled(settingsValues.mKeyPreviewPopupOn,
                settingsValues.mKeyPreviewPopupDismissDelay);
        keyboardView.setGestureHandlingEnabledByUser(settingsValues.mGestureInputEnabled,
                settingsValues.mGestureTrailEnabled,
                settingsValues.mGestureFloatingPreviewTextEnabled);
        // The numbers row gets the same layout and preview settings but none of the gesture
        // settings.
        mInputView.getNumbersView().setKeyboardLayoutParams(params);
        mInputView.getNumbersView().setKeyPreviewPopupEnabled(settingsValues.mKeyPreviewPopupOn,
                settingsValues.mKeyPreviewPopupDismissDelay);
        // Both flags change before the palette is shown, so the next input start goes back to the
        // alphabet.
        if (sIsFromStickers && !sStickersScreenSet) {
            sStickersScreenSet = true;
            sIsFromStickers = false;
            showOnly(mInputView.getEmojiView());
            notifyStateChanged();
        } else {
            // Every other input start resets to the plain alphabet, dropping any shift, symbols or
            // open panel.
            setAlphabetKeyboard();
        }
    }

    @Override
    public void onFinishInputView() {
        if (mInputView != null) {
            // Stops any touch in progress so that it does not carry over into the next field.
            mInputView.getKeyboardView().cancelAllOngoingEvents();
        }
    }

    @Override
    public void onWindowShown() {
    }

    @Override
    public void onWindowHidden() {
        if (mInputView != null && mInputView.getKeyboardView() != null) {
            mInputView.getKeyboardView().cancelAllOngoingEvents();
        }
    }

    // Keyboard element and shift state

    private void setKeyboardElement(final int elementId) {
        // Any element other than a shifted alphabet clears mCharTypedWhileShifted, so each new
        // shift starts with nothing typed.
        mElementId = elementId;
        if (elementId != ALPHABET_MANUAL_SHIFTED && elementId != ALPHABET_AUTOMATIC_SHIFTED) {
            mCharTypedWhileShifted = false;
        }
        // The id is stored even without a view and is pushed to the keyboard view when there is
        // one.
        if (mInputView != null) {
            mInputView.getKeyboardView().setKeyboardElementId(elementId);
        }
    }

    private boolean isSymbols() {
        return mElementId == SYMBOLS || mElementId == SYMBOLS_SHIFTED;
    }

    private boolean isShiftLocked() {
        return mElementId == ALPHABET_SHIFT_LOCKED;
    }

    @Override
    public boolean onCodeInput(final int code) {
        // The palette's ABC key uses the same code as the symbol switch, so it is checked first to
        // return to the alphabet instead of toggling symbols.
        if (mInputView != null && mInputView.getEmojiView().getVisibility() == View.VISIBLE
                && code == Constants.CODE_SWITCH_ALPHA_SYMBOL) {
            // "ABC" on the emoji palette.
            setAlphabetKeyboard();
        } else if (code == Constants.CODE_SHIFT || code == Constants.CODE_SYMBOL_SHIFT) {
            // Both shift codes go through onShift, which handles the symbols and alphabet cases
            // alike.
            onShift();
        } else if (code == Constants.CODE_CAPSLOCK) {
            // Caps lock toggles between the locked and the plain alphabet without the double-tap
            // logic, and leaves mLastShiftTime unchanged.
            setKeyboardElement(isShiftLocked() ? ALPHABET : ALPHABET_SHIFT_LOCKED);
        } else if (code == Constants.CODE_SWITCH_ALPHA_SYMBOL) {
            // From letters it goes to symbols; from symbols it goes back to letters, auto-shifted
            // when the last auto-caps mode was nonzero.
            setKeyboardElement(!isSymbols() ? SYMBOLS
                    : mAutoCapsMode != 0 ? ALPHABET_AUTOMATIC_SHIFTED : ALPHABET);
        } else if (code == Constants.CODE_EMOJI) {
            showOnly(mInputView.getEmojiView());
            notifyStateChanged();
        } else if (code == Constants.CODE_LANGUAGE_SWITCH) {
            // Handled by the service; the element stays as it is.
            mService.switchToNextSubtype();
        } else {
            // A positive code is a character, and typing one while shifted marks the shift as
            // used. Returning false leaves the character itself to the caller.
            if (code > 0 && (mElementId == ALPHABET_MANUAL_SHIFTED
                    || mElementId == ALPHABET_AUTOMATIC_SHIFTED)) {
                mCharTypedWhileShifted = true;
            }
            return false;
        }
        // True means the code was consumed here.
        return true;
    }

    private void onShift() {
        // Trace: a tap at 1000 gives the manual shift and stores 1000; a tap at 1200 (200 ≤ 300)
        // locks and clears the time; the next tap unlocks. A tap at 1400 after one at 1000
        // unshifts instead.
        long now = SystemClock.uptimeMillis();
        if (isSymbols()) {
            // On symbols, shift switches between the two symbol pages, and the tap time is still
            // recorded.
            setKeyboardElement(mElementId == SYMBOLS ? SYMBOLS_SHIFTED : SYMBOLS);
        } else if (isShiftLocked()) {
            setKeyboardElement(ALPHABET);
            // Clearing the time stops the tap after an unlock from locking again.
            now = NOT_A_TIME;
        } else if (mLastShiftTime != NOT_A_TIME && now - mLastShiftTime <= DOUBLE_TAP_TIMEOUT_MS) {
            setKeyboardElement(ALPHABET_SHIFT_LOCKED);
            // Cleared so a third quick tap is not taken as another double tap; that tap unlocks
            // through the branch above.
            now = NOT_A_TIME;
        } else if (mElementId == ALPHABET_MANUAL_SHIFTED
                || mElementId == ALPHABET_AUTOMATIC_SHIFTED) {
            // One tap on a shifted keyboard unshifts it, whether the shift was manual or
            // automatic.
            setKeyboardElement(ALPHABET);
        } else {
            setKeyboardElement(ALPHABET_MANUAL_SHIFTED);
        }
        mLastShiftTime = now;
    }

    @Override
    public void requestUpdatingShiftState(final int autoCapsMode) {
        // Stored even when the state is left alone, so leaving symbols later can use it.
        mAutoCapsMode = autoCapsMode;
        // Symbols and caps lock are never changed by auto-caps.
        if (isSymbols() || isShiftLocked()) {
            return;
        }
        // A manual shift with nothing typed yet stays, so auto-caps does not undo a shift that was
        // just pressed; after a character, auto-caps decides.
        if (mElementId == ALPHABET_MANUAL_SHIFTED && !mCharTypedWhileShifted) {
            return;
        }
        // A nonzero mode gives the auto-shifted alphabet and zero the plain one; this also ends a
        // manual shift that has been used.
        setKeyboardElement(autoCapsMode != 0 ? ALPHABET_AUTOMATIC_SHIFTED : ALPHABET);
    }

    // Panels

    /** Shows the given panel in the keyboard's place (the keyboard itself for null). */
    private void showOnly(final View panel) {
        // The keyboard container becomes INVISIBLE rather than GONE, so it keeps its layout space
        // while a panel shows.
        final View keyboardContainer = mInputView.findViewById(
                com.dramerio.redrawkeyboard.R.id.keyboard_container);
        keyboardContainer.setVisibility(panel == null ? View.VISIBLE : View.INVISIBLE);
        // Only the given panel among the menu, emoji and translate views becomes visible and the
        // others become GONE; null hides all three.
        for (final View view : new View[]{mInputView.getMenuView(), mInputView.getEmojiView(),
                mInputView.getTranslateLanguagesView()}) {
            view.setVisibility(view == panel ? View.VISIBLE : View.GONE);
        }
    }

    public void setAlphabetKeyboard() {
        if (mInputView == null) {
            return;
        }
        // Also hides the Giphy results and doctor views, which showOnly does not manage.
        showOnly(null);
        mInputView.getGiphyResultsRootView().setVisibility(View.GONE);
        mInputView.getDoctorRootView().setVisibility(View.GONE);
        // Always the plain alphabet: any shift or symbols state is dropped.
        setKeyboardElement(ALPHABET);
        notifyStateChanged();
    }

    public void onShowKeyboardMenu() {
        // The menu replaces the keyboard but mElementId is kept; setAlphabetKeyboard resets it
        // later.
        showOnly(mInputView.getMenuView());
        notifyStateChanged();
    }

    public void onShowTranslateLanguagesKeyboard() {
        showOnly(mInputView.getTranslateLanguagesView());
        notifyStateChanged();
    }

    /** Translation is not active: back to the keyboard, without the translate bar. */
    public void onShowTranslateNotActiveKeyboard() {
        // Hides the translate bar in the strip, then returns to the keyboard; setAlphabetKeyboard
        // notifies the listeners.
        getSuggestionStripView().hideTranslateLayout();
        setAlphabetKeyboard();
    }

    public void onShowGiphySearchKeyboard() {
        // Shows the search layout in the strip and brings the alphabet back below it;
        // setAlphabetKeyboard notifies the listeners.
        getSuggestionStripView().showGiphySearchLayout();
        setAlphabetKeyboard();
    }

    public void onShowIncognitoEncryptLayout() {
        // Only the strip changes; the keyboard and panels stay as they are.
        getSuggestionStripView().showEncryptionLayout();
        notifyStateChanged();
    }

    public void onShowIncognitoDecryptedLayout() {
        // Only this view's visibility changes, over whatever is already shown.
        getEncryptionDecryptedView().setVisibility(View.VISIBLE);
        notifyStateChanged();
    }

    public void onCloseIncognitoDecryptedView() {
        getEncryptionDecryptedView().setVisibility(View.GONE);
        notifyStateChanged();
    }

    // Getters

    public RedrawInputView getInputView() {
        return mInputView;
    }

    public RedrawKeyboardView getMainKeyboardView() {
        // Null before onCreateInputView, like the other getters that check mInputView.
        return mInputView == null ? null : mInputView.getKeyboardView();
    }

    @Override
    public RedrawSuggestionStripView getSuggestionStripView() {
        return mInputView == null ? null : mInputView.getSuggestionStripView();
    }

    @Override
    public Keyboard getKeyboard() {
        return mInputView.getKeyboardView().getKeyboard();
    }

    @Override
    public RedrawEmojiSuggestionStripView getEmojiSuggestionStripView() {
        return mInputView == null ? null : mInputView.getEmojiSuggestionStripView();
    }

    public RedrawEncryptionDecryptedView getEncryptionDecryptedView() {
        return mInputView.getEncryptionDecryptedView();
    }

    public TranslateLanguagesKeyboardView getLangTranslateView() {
        return mInputView.getTranslateLanguagesView();
    }

    public boolean isShowSuggestions() {
        return isShown(getSuggestionStripView());
    }

    public boolean isShowingEmojiSuggestions() {
        return isShown(getEmojiSuggestionStripView());
    }

    public boolean isShowingGiphySearch() {
        return isShown(mInputView.getGiphyResultsRootView());
    }

    public boolean isShowingThemeSearch() {
        return isShown(mInputView.getThemeSearchResultsRootView());
    }

    public boolean isShowingDoctorFix() {
        return isShown(mInputView.getDoctorRootView());
    }

    public boolean isShowingNumbersRow() {
        return isShown(mInputView.getNumbersView());
    }

    public boolean isShowingArrows() {
        return isShown(mInputView.getArrowsView());
    }

    public boolean isShowingIncognitoEncryptView() {
        // Checks that the strip exists before asking it, so this is false before
        // onCreateInputView.
        return getSuggestionStripView() != null
                && getSuggestionStripView().isEncryptionLayoutVisible();
    }

    /**
     * Shared by the isShowing methods: null, INVISIBLE and GONE all give false.
     */
    private static boolean isShown(final View view) {
        return view != null && view.getVisibility() == View.VISIBLE;
    }
}
