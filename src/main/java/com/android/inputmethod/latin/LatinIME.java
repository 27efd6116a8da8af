/*
 * Receives the system's input lifecycle calls and the keyboard's key, text and gesture callbacks,
 * and routes input through onEvent into InputLogic, which edits the current editor. After each
 * event that is not consumed by the switcher, onTextChanged refreshes the shift state and the
 * suggestion strip from the word before the cursor. The keyboard switcher, when there is one, owns
 * the input view and the strips, so most calls check it for null. Each system callback hands its
 * work to a protected Internal method, keeping its order relative to the superclass call. onCreate
 * builds the manager, input logic, suggestions, statistics and switcher in that order.
 */
package com.android.inputmethod.latin;

import android.graphics.Outline;
import android.inputmethodservice.InputMethodService;
import android.text.InputType;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.inputmethod.EditorInfo;

import com.android.inputmethod.event.Event;
import com.android.inputmethod.keyboard.KeyboardActionListener;
import com.android.inputmethod.keyboard.KeyboardLayoutSet;
import com.android.inputmethod.keyboard.KeyboardSwitcher;
import com.android.inputmethod.latin.common.Constants;
import com.android.inputmethod.latin.common.InputPointers;
import com.android.inputmethod.latin.inputlogic.InputLogic;
import com.android.inputmethod.latin.settings.Settings;
import com.android.inputmethod.latin.settings.SettingsValues;
import com.android.inputmethod.latin.suggestions.SuggestionStripView;
import com.android.inputmethod.latin.utils.StatsUtils;

/**
 * The input method: it hands its input view to the keyboard switcher and turns the keyboard's
 * key codes into edits of the editor the system (or {@link #getCurrentInputConnection()}) gives
 * it. Subclasses make the switcher and the statistics in {@link #initKeyboardSwitcher()} and
 * {@link #initStatsUtils()}.
 */
public class LatinIME extends InputMethodService implements KeyboardActionListener,
        SuggestionStripView.Listener {
    /** Set for the editor being started; static so that views can read them without a service. */
    protected static boolean mDemoMode;
    protected static boolean mOnBoardingMode;

    protected RichInputMethodManager mRichImm;
    private InputLogic mInputLogic;
    private Suggest mSuggest;
    private StatsUtils mStatsUtils;
    /**
     * Made with the service; its view is filled in later by setInputView.
     */
    private final InsetsUpdater mInsetsUpdater = new InsetsUpdater();

    public static boolean inDemoMode() {
        return mDemoMode;
    }

    public static boolean inOnBoarding() {
        return mOnBoardingMode;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mRichImm = new RichInputMethodManager(this, getClass());
        mInputLogic = new InputLogic(this);
        mSuggest = new Suggest(this);
        // Statistics are made before the switcher, so initKeyboardSwitcher can already reach
        // getStatsUtils.
        initStatsUtils();
        initKeyboardSwitcher();
    }

    protected void initStatsUtils() {
        mStatsUtils = new StatsUtils();
    }

    protected void initKeyboardSwitcher() {
    }

    public KeyboardSwitcher getKeyboardSwitcher() {
        return null;
    }

    public StatsUtils getStatsUtils() {
        return mStatsUtils;
    }

    public InputLogic getInputLogic() {
        return mInputLogic;
    }

    public InsetsUpdater getInsetsUpdater() {
        return mInsetsUpdater;
    }

    @Override
    public View onCreateInputView() {
        return getKeyboardSwitcher().onCreateInputView();
    }

    @Override
    public void setInputView(final View view) {
        super.setInputView(view);
        // Kept so that InsetsUpdater can set this view's outline when the insets change.
        mInsetsUpdater.mView = view;
    }

    /**
     * Every key and text input arrives here as an event: keyboard-changing keys go to the
     * switcher, the rest edits the editor.
     */
    public void onEvent(final Event event) {
        // Text events skip the switcher and auto-correct and go straight into the input logic as
        // text.
        if (event.mEventType == Event.EVENT_TYPE_SOFTWARE_GENERATED_STRING) {
            mInputLogic.onTextInput(event.mText.toString());
        } else {
            final KeyboardSwitcher switcher = getKeyboardSwitcher();
            // A code the switcher consumes stops here, and onTextChanged is not run for it either.
            if (switcher != null && switcher.onCodeInput(event.mCodePoint)) {
                return;
            }
            // The trigger is any positive code point that is not a letter, a digit or an
            // apostrophe, so an apostrophe stays inside a word. The correction happens before the
            // key itself goes in: typing teh then space deletes 3 chars, commits the correction,
            // and only then is the space typed after it.
            if (event.mCodePoint > 0 && event.mCodePoint != '\''
                    && !Character.isLetterOrDigit(event.mCodePoint) && isAutoCorrectOn()) {
                // Space or punctuation ends the word: auto-correct puts its word in place.
                final String typed = mInputLogic.getWordBeforeCursor();
                final String correction = mSuggest.getAutoCorrection(typed);
                if (correction != null) {
                    mInputLogic.mConnection.deleteTextBeforeCursor(typed.length());
                    mInputLogic.mConnection.commitText(correction);
                }
            }
            // The word is read before the space or enter is applied, so it is still the finished
            // word, already replaced if auto-correct changed it just above.
            if (event.mCodePoint == Constants.CODE_SPACE || event.mCodePoint == Constants.CODE_ENTER) {
                final String word = mInputLogic.getWordBeforeCursor();
                if (!word.isEmpty()) {
                    getStatsUtils().onWordCommitted(word);
                }
            }
            // Settings and editor info are read fresh for every key, so they follow the current
            // editor.
            mInputLogic.onCodeInput(event.mCodePoint, Settings.getInstance().getCurrent(),
                    getCurrentInputEditorInfo());
        }
        // Runs for text and code input alike, after the editor has changed.
        onTextChanged();
    }

    @Override
    public void onStartInput(final EditorInfo editorInfo, final boolean restarting) {
        super.onStartInput(editorInfo, restarting);
        onStartInputInternal(editorInfo, restarting);
    }

    protected void onStartInputInternal(final EditorInfo editorInfo, final boolean restarting) {
        mInputLogic.startInput();
    }

    @Override
    public void onFinishInput() {
        // The service's own cleanup runs before the superclass finishes the input, the reverse of
        // the start methods.
        onFinishInputInternal();
        super.onFinishInput();
    }

    protected void onFinishInputInternal() {
        cleanupInternalStateForFinishInput();
    }

    @Override
    public void onStartInputView(final EditorInfo editorInfo, final boolean restarting) {
        super.onStartInputView(editorInfo, restarting);
        onStartInputViewInternal(editorInfo, restarting);
    }

    protected void onStartInputViewInternal(final EditorInfo editorInfo, final boolean restarting) {
        final KeyboardSwitcher switcher = getKeyboardSwitcher();
        // Without a switcher nothing is prepared for the view.
        if (switcher == null) {
            return;
        }
        switcher.onStartInputView(editorInfo);
        // The shift state starts from the editor's caps mode at the cursor as the view comes up.
        switcher.requestUpdatingShiftState(mInputLogic.getCursorCapsMode(
                Settings.getInstance().getCurrent(), getCurrentInputEditorInfo()));
        setNeutralSuggestionStrip();
    }

    @Override
    public void onFinishInputView(final boolean finishingInput) {
        onFinishInputViewInternal(finishingInput);
        super.onFinishInputView(finishingInput);
    }

    protected void onFinishInputViewInternal(final boolean finishingInput) {
        if (getKeyboardSwitcher() != null) {
            getKeyboardSwitcher().onFinishInputView();
        }
    }

    /** Forgets the word being typed and empties the strip. */
    public void cleanupInternalStateForFinishInput() {
        // The same startInput call that a new input makes; here it drops the word state as the
        // editor goes.
        mInputLogic.startInput();
        setNeutralSuggestionStrip();
    }

    // KeyboardActionListener

    @Override
    public void onPressKey(final int primaryCode, final int repeatCount,
                           final boolean isSinglePointer) {
    }

    @Override
    public void onReleaseKey(final int primaryCode, final boolean withSliding) {
    }

    @Override
    public void onCodeInput(final int codePoint, final int x, final int y,
                            final boolean isKeyRepeat) {
        // Wraps the code point with the touch position and the repeat flag; NOT_A_KEY_CODE fills
        // the key code slot.
        onEvent(Event.createSoftwareKeypressEvent(codePoint, Event.NOT_A_KEY_CODE, x, y,
                isKeyRepeat));
    }

    @Override
    public void onTextInput(final String rawText) {
        onEvent(Event.createSoftwareTextEvent(rawText));
    }

    /** A swipe over the keys gave this word: it is typed, then a space. */
    public void onSwipeInput(final String swipe) {
        if (swipe == null || swipe.isEmpty()) {
            return;
        }
        // The word and its trailing space go in as one text event, so no auto-correct runs on
        // them.
        onEvent(Event.createSoftwareTextEvent(swipe + " "));
        getStatsUtils().onSwipeCommitted(swipe);
    }

    @Override
    public void onStartBatchInput() {
    }

    @Override
    public void onUpdateBatchInput(final InputPointers batchPointers) {
    }

    /** The gesture ends: the word its path spells is typed. */
    @Override
    public void onEndBatchInput(final InputPointers batchPointers) {
        // The word from the gesture's path goes through onSwipeInput, which ignores a null or
        // empty result.
        onSwipeInput(mSuggest.getGestureWord(getKeyboardSwitcher().getKeyboard(), batchPointers));
    }

    @Override
    public void onCancelBatchInput() {
    }

    @Override
    public void onFinishSlidingInput() {
    }

    @Override
    public boolean onCustomRequest(final int requestCode) {
        return false;
    }

    /**
     * Refreshes what depends on the text around the cursor: first the shift state, then the strip
     * for the current word, then doEncryptText.
     */
    private void onTextChanged() {
        final SettingsValues settingsValues = Settings.getInstance().getCurrent();
        final KeyboardSwitcher switcher = getKeyboardSwitcher();
        if (switcher != null) {
            switcher.requestUpdatingShiftState(mInputLogic.getCursorCapsMode(settingsValues,
                    getCurrentInputEditorInfo()));
        }
        // With suggestions turned off the strip is left as it is.
        if (settingsValues.mSuggestionsEnabled) {
            showSuggestionStrip(mSuggest.getSuggestedWords(mInputLogic.getWordBeforeCursor(),
                    isAutoCorrectOn()));
        }
        doEncryptText();
    }

    /**
     * Auto-correct follows its setting, but leaves passwords, e-mail and web addresses alone, and
     * fields that ask for no suggestions.
     */
    private boolean isAutoCorrectOn() {
        final EditorInfo editorInfo = getCurrentInputEditorInfo();
        final int inputType = editorInfo == null ? InputType.TYPE_NULL : editorInfo.inputType;
        // Keeps the class and variation bits so each comparison below matches one exact text
        // variation; flags such as no-suggestions are checked on the full inputType instead. With
        // no editor, TYPE_NULL gives 0, which equals none of the excluded variations.
        final int variation = inputType & (InputType.TYPE_MASK_CLASS | InputType.TYPE_MASK_VARIATION);
        return Settings.getInstance().getCurrent().mAutoCorrectEnabled
                && (inputType & InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS) == 0
                && !KeyboardLayoutSet.isEmailEditor(editorInfo)
                && variation != (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI)
                && variation != (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
                && variation != (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)
                && variation != (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD);
    }

    // Suggestions

    @Override
    public void pickSuggestionManually(final SuggestedWords.SuggestedWordInfo word) {
        // The chosen word replaces the word before the cursor; the strip is emptied and the shift
        // state recomputed here because this change does not pass through onEvent.
        mInputLogic.replaceWordBeforeCursor(word.mWord);
        getStatsUtils().onWordCommitted(word.mWord);
        setNeutralSuggestionStrip();
        final KeyboardSwitcher switcher = getKeyboardSwitcher();
        if (switcher != null) {
            switcher.requestUpdatingShiftState(mInputLogic.getCursorCapsMode(
                    Settings.getInstance().getCurrent(), getCurrentInputEditorInfo()));
        }
    }

    public void showSuggestionStrip(final SuggestedWords words) {
        // Null or empty words fall back to the neutral strip, which also hides the emoji strip.
        if (words == null || words.isEmpty()) {
            setNeutralSuggestionStrip();
        } else {
            setSuggestedWords(words);
        }
    }

    public void setSuggestedWords(final SuggestedWords words) {
        final KeyboardSwitcher switcher = getKeyboardSwitcher();
        if (switcher != null && switcher.getSuggestionStripView() != null) {
            switcher.getSuggestionStripView().setSuggestions(words, false);
        }
    }

    /** The strip without words. */
    public void setNeutralSuggestionStrip() {
        // Only this path hides the emoji strip; setSuggestedWords alone never touches it.
        setSuggestedWords(SuggestedWords.getEmptyInstance());
        final KeyboardSwitcher switcher = getKeyboardSwitcher();
        if (switcher != null && switcher.getEmojiSuggestionStripView() != null) {
            switcher.getEmojiSuggestionStripView().setVisibility(View.GONE);
        }
    }

    // Other requests the keyboard's views make

    public void switchToNextSubtype() {
        // false lets the platform move on to another input method and not only within this one.
        switchToNextInputMethod(false);
    }

    /** @return true if the text was handed to translation. */
    public boolean doTranslateText() {
        return false;
    }

    /** @return true if the text was encrypted. */
    public boolean doEncryptText() {
        return false;
    }

    @Override
    public void onWindowShown() {
        super.onWindowShown();
    }

    @Override
    public void onWindowHidden() {
        super.onWindowHidden();
    }

    /**
     * Keeps the input view's outline on its visible part (below the visible top inset), so that
     * its shadow and clipping match what the editor sees of it.
     */
    public static class InsetsUpdater {
        private View mView;
        /**
         * -1 is not a normal inset value, so the first setInsets call with a real view installs an
         * outline.
         */
        private int mVisibleTop = -1;

        public void setInsets(final InputMethodService.Insets insets) {
            // The provider is replaced only when the visible top moves, so repeated inset calls
            // with the same value cost nothing.
            if (mView == null || insets.visibleTopInsets == mVisibleTop) {
                return;
            }
            mVisibleTop = insets.visibleTopInsets;
            // Copied into a final local for the anonymous provider to capture, so the outline
            // keeps the value of this call.
            final int visibleTop = mVisibleTop;
            mView.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(final View view, final Outline outline) {
                    // The outline runs from the visible top to the bottom, and Math.max turns a
                    // negative inset into 0. Example: a top inset of 120 on a view 800 high gives
                    // the rectangle from 0, 120 to the width, 800.
                    outline.setRect(0, Math.max(0, visibleTop), view.getWidth(), view.getHeight());
                }
            });
        }
    }
}
