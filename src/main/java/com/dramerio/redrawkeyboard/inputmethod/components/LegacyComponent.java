/*
 * Gathers the keyboard's older behaviours: language subtype switching, inset calculation, and the
 * translate, encryption, Google-page and preference callbacks that the strip, menu and settings
 * deliver. On each input start it builds an InputMethodSubtype from the selected language and asks
 * the system to switch to it after a short delay, using a locale-to-extra-value table loaded in
 * onCreate. onComputeInsets subtracts the heights of every panel currently shown to find where the
 * keyboard's visible area starts. The encryption flow records the cursor position when the encrypt
 * bar opens and later treats the text typed since then as the text to encrypt. onCreate and
 * onDestroy add and remove the preference listener, and onDestroy also drops pending subtype
 * switches.
 */
package com.dramerio.redrawkeyboard.inputmethod.components;

import android.content.Context;
import android.inputmethodservice.InputMethodService;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodSubtype;
import android.widget.Toast;

import com.android.inputmethod.event.Event;
import com.android.inputmethod.latin.settings.Settings;
import com.android.inputmethod.latin.settings.SettingsValues;
import com.google.api.services.drive.model.File;
import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.RedrawPreferences;
import com.dramerio.redrawkeyboard.inputmethod.RedrawInputMethodService;
import com.dramerio.redrawkeyboard.inputmethod.views.RedrawInputView;
import com.dramerio.redrawkeyboard.inputmethod.views.googleviews.AppendLinkListener;
import com.dramerio.redrawkeyboard.inputmethod.views.googleviews.BaseGoogleKeyboardView;
import com.dramerio.redrawkeyboard.inputmethod.views.googleviews.GoogleRequestsListener;
import com.dramerio.redrawkeyboard.inputmethod.views.main.RedrawKeyboardView;
import com.dramerio.redrawkeyboard.inputmethod.views.main.RedrawSuggestionStripView;
import com.dramerio.redrawkeyboard.languages.LanguageManager;

import java.util.HashMap;
import java.util.List;

import javax.annotation.Nonnull;

public class LegacyComponent extends RedrawKeyboardComponent implements
        BaseGoogleKeyboardView.Listener,
        GoogleRequestsListener,
        RedrawSuggestionStripView.TranslateListener,
        AppendLinkListener,
        RedrawPreferences.Listener {

    /**
     * Extra pixels added to the input view's height when setting the bottom of the touchable
     * region in onComputeInsets.
     */
    private static final int EXTENDED_TOUCHABLE_REGION_HEIGHT = 100;
    /**
     * Static and shared by all instances; filled in onCreate from a resource array of alternating
     * locale and extra-value entries, and read by the static createSubtype.
     */
    private static final HashMap<String, String> sLocaleToExtraValue = new HashMap<>();

    private Handler mHandler;
    private Runnable mRunnable;
    /**
     * Text before the cursor last handed to the strip; onSendEncryptedText deletes that many
     * characters.
     */
    private String mTextToEncrypt;
    /**
     * Selection start recorded when the encrypt bar opens; processTextToEncrypt measures the typed
     * text from this position.
     */
    private int mCursorPositionBeforeEncrypt;
    private String mTextToTranslate;
    private int mCursorPositionBeforeTranslate;
    private boolean mIsTimerRunning;

    public LegacyComponent(RedrawInputMethodService service) {
        super(service);
        // The no-argument Handler binds to the looper of the constructing thread; it delays
        // subtype switches.
        mHandler = new Handler();
    }

    public static InputMethodSubtype createSubtype(Context context) {

        // Falls back to English when no language has been selected.
        String localeString = "en";
        final LanguageManager manager = LanguageManager.getInstance();
        if (manager.getSelectedLanguage() != null) {
            localeString = LanguageManager.getInstance().getSelectedLanguage().getLocale();
        }

        // Null when onCreate has not filled the table yet or the locale has no entry.
        final String extraValue = getLayoutSetExtraForLocale(localeString);
        InputMethodSubtype subtype = null;
        // The subtype builder exists only from KitKat on, so older devices use the constructor
        // with the same values; its second argument is the icon resource, 0 meaning none.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            subtype = new InputMethodSubtype(R.string.app_name, 0, localeString,
                    "keyboard", extraValue,
                    /* isAuxiliary */ false,
                    /* overridesImplicitlyEnabledSubtype */ true);
        } else {
            final InputMethodSubtype.InputMethodSubtypeBuilder builder =
                    new InputMethodSubtype.InputMethodSubtypeBuilder();
            builder.setIsAsciiCapable(true);
            builder.setOverridesImplicitlyEnabledSubtype(true);
            builder.setSubtypeLocale(localeString);
            builder.setSubtypeMode("keyboard");
            builder.setSubtypeNameResId(R.string.app_name);
            builder.setSubtypeExtraValue(extraValue);
            builder.setIsAuxiliary(false);
            subtype = builder.build();
        }
        return subtype;
    }

    private static String getLayoutSetExtraForLocale(String locale) {
        // A locale with no entry yields null.
        return sLocaleToExtraValue != null ? sLocaleToExtraValue.get(locale) : null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Context context = getContext();
        String[] localeToExtraValueList =
                context.getResources().getStringArray(R.array.subtype_locale_to_extra_value_map);
        // Steps by two: each even index is a locale and the next index holds its extra value, and
        // the bound i + 1 < length drops an unpaired trailing entry. For example, both a
        // four-entry and a five-entry array give two mappings.
        for (int i = 0; i + 1 < localeToExtraValueList.length; i += 2) {
            String locale = localeToExtraValueList[i];
            String extraValue = localeToExtraValueList[i + 1];
            // put overwrites, so a locale listed twice keeps its last value, and running onCreate
            // again refills the same keys.
            sLocaleToExtraValue.put(locale, extraValue);
        }
        RedrawPreferences.getInstance().addListener(this);
    }

    @Override
    public void onStartInput(EditorInfo editorInfo, boolean restarting) {
        super.onStartInput(editorInfo, restarting);
        // Every input start registers and switches to the selected language's subtype, so a
        // language change takes effect in the next field.
        switchToLangSubtype();
    }

    @Override
    public void onStartInputView(EditorInfo editorInfo, boolean restarting) {
        super.onStartInputView(editorInfo, restarting);
        // Visibility of the voice key is read again from settings each time the view is shown.
        updateVoiceEnabled();
    }

    @Override
    public void onEvent(@Nonnull Event event) {
        super.onEvent(event);
    }

    @Override
    public void onTextInput(String text) {
        super.onTextInput(text);
    }

    @Override
    public void showIncognitoPopup() {
        getService().getKeyboardSwitcher().getMainKeyboardView().showIncognitoPopup();
    }

    @Override
    public void onShowKeyboardMenu() {
        // The menu is blocked during onboarding and demo mode, and a toast says it is not
        // available.
        if (!RedrawInputMethodService.inOnBoarding() && !RedrawInputMethodService.inDemoMode()) {
            getService().getKeyboardSwitcher().onShowKeyboardMenu();
            // Touches that began on the main keyboard are cancelled after the menu is shown.
            getService().getKeyboardSwitcher().getMainKeyboardView().cancelAllOngoingEvents();
        } else {
            Toast.makeText(getService(), getService().getString(R.string.kb_menu_not_available_toast), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onShowTranslateLanguagesKeyboard() {
        getService().getKeyboardSwitcher().onShowTranslateLanguagesKeyboard();
        getService().getKeyboardSwitcher().getMainKeyboardView().cancelAllOngoingEvents();
    }

    @Override
    public void onShowTranslateNotActiveKeyboard() {
        getService().getKeyboardSwitcher().onShowTranslateNotActiveKeyboard();
        getService().getKeyboardSwitcher().getMainKeyboardView().cancelAllOngoingEvents();

    }

    @Override
    public void onCloseKeyboardExtensionView() {
        getService().getKeyboardSwitcher().setAlphabetKeyboard();
    }

    public void onCloseEncryptionMode() {
        getService().getKeyboardSwitcher().getSuggestionStripView().hideEncryptionLayout();
    }

    @Override
    public void onShowIncognitoDecryptedView() {
        getService().getKeyboardSwitcher().onShowIncognitoDecryptedLayout();
    }

    @Override
    public void onShowIncognitoEncryptView() {
        getService().getKeyboardSwitcher().setAlphabetKeyboard();
        // With no extracted text the recorded start falls back to 0, so all text before the cursor
        // would count as typed since encryption began.
        final ExtractedText res = getService().getCurrentInputConnection()
                .getExtractedText(new ExtractedTextRequest(), 0);
        mCursorPositionBeforeEncrypt = res == null ? 0 : res.selectionStart;
        // Right after recording, the recorded and current positions are equal unless the text
        // changed in between, so this call usually returns false and only clears the strip's text
        // to encrypt.
        if(processTextToEncrypt())
            getService().getKeyboardSwitcher().onShowIncognitoEncryptLayout();

    }

    @Override
    public void onCloseIncognitoEncryptView() {
    }

    /** The bar's send: the text typed since encryption was switched on becomes its ciphertext. */
    @Override
    public void onSendEncryptedText(String encryptedText) {
        // Deletes exactly as many characters before the cursor as mTextToEncrypt holds and commits
        // the ciphertext in their place; calling onShowIncognitoEncryptView afterwards moves the
        // recorded start past the ciphertext. Example: start 10, typing "hi" moves the cursor to
        // 12; sending deletes 2 characters, commits the ciphertext, and records the cursor after
        // it as the new start.
        getService().getCurrentInputConnection().deleteSurroundingText(mTextToEncrypt.length(), 0);
        getService().getCurrentInputConnection().commitText(encryptedText, 1);
        onShowIncognitoEncryptView();
    }

    @Override
    public void onCloseIncognitoDecryptedView() {
        getService().getKeyboardSwitcher().onCloseIncognitoDecryptedView();
    }

    @Override
    public boolean doEncryptText() {
        // The encrypt layout is shown when the preference enables it; whenever that layout is
        // showing, the captured text is refreshed and true is returned, otherwise false.
        if(RedrawPreferences.getInstance().isEncryptionEnabled())
            getService().getKeyboardSwitcher().onShowIncognitoEncryptLayout();
        if(getService().getKeyboardSwitcher().isShowingIncognitoEncryptView()){
            processTextToEncrypt();
            return true;
        }
        return false;
    }
    private boolean processTextToEncrypt(){
        InputConnection ic = getService().getCurrentInputConnection();
        if (ic == null) {
            return false;
        }
        ExtractedTextRequest req = new ExtractedTextRequest();
        ExtractedText res = ic.getExtractedText(req, 0);
        if (res == null) {
            return false;
        }
        // Characters typed since the recorded position. Example: recorded 5 and selection start 9
        // give 4, so the 4 characters before the cursor are captured. Zero or a negative value,
        // after the cursor moved back, clears the strip's text and returns false.
        int lengthToEncrypt = res.selectionStart - mCursorPositionBeforeEncrypt;
        if (lengthToEncrypt > 0) {
            CharSequence text = getService().
                    getCurrentInputConnection()
                    .getTextBeforeCursor(lengthToEncrypt, 0);
            mTextToEncrypt = text != null ? text.toString() : null;
            getService().getKeyboardSwitcher().getSuggestionStripView().setTextToEncrypt(mTextToEncrypt);
            return  true;
        } else {

            getService().getKeyboardSwitcher().getSuggestionStripView().setTextToEncrypt("");
        }
        return false;
    }

    @Override
    public void onComputeInsets(InputMethodService.Insets outInsets) {
        // visibleTop is the input view's height minus every panel currently shown, so only the
        // area below it is treated as keyboard. Example: input 1200, keyboard 600, strip 100 and
        // ad 50, with nothing else showing, gives visibleTop 450.
        final int inputHeight = getService().getKeyboardSwitcher().getInputView().getHeight();
        final int keyboardViewHeight = RedrawPreferences.getInstance().getKeyboardHeight();
        final int adHeight = getService().getKeyboardSwitcher().getInputView().getAdLayout().getHeight();
        final int stripHeight = getService().getKeyboardSwitcher().isShowSuggestions() ?
                getService().getKeyboardSwitcher().getSuggestionStripView().getHeight() : 0;
        final int emojiViewHeight = getService().getKeyboardSwitcher().isShowingEmojiSuggestions() ?
                getService().getKeyboardSwitcher().getEmojiSuggestionStripView().getHeight() : 0;
        final int giphyRootViewHeight = getService().getKeyboardSwitcher().isShowingGiphySearch() ?
                getService().getKeyboardSwitcher().getInputView().getGiphyResultsRootView().getHeight() : 0;
        final int themeSearchRootViewHeight = getService().getKeyboardSwitcher().isShowingThemeSearch() ?
                getService().getKeyboardSwitcher().getInputView().getThemeSearchResultsRootView().getHeight() : 0;
        final int doctorRootViewHeight = getService().getKeyboardSwitcher().isShowingDoctorFix() ?
                getService().getKeyboardSwitcher().getInputView().getDoctorRootView().getHeight() : 0;
        final int numbersViewHeight = getService().getKeyboardSwitcher().isShowingNumbersRow() ?
                getService().getKeyboardSwitcher().getInputView().getNumbersView().getHeight() : 0;
        final int arrowsViewHeight = getService().getKeyboardSwitcher().isShowingArrows() ?
                getContext().getResources().getDimensionPixelSize(R.dimen.keyboard_menu_arrows_height) : 0;

        final int visibleTop = inputHeight - keyboardViewHeight - stripHeight - numbersViewHeight - emojiViewHeight - giphyRootViewHeight
                - themeSearchRootViewHeight - doctorRootViewHeight - arrowsViewHeight - adHeight;
        final int width = getService().getMaxWidth();
        // The region's bottom reaches EXTENDED_TOUCHABLE_REGION_HEIGHT pixels past the input
        // view's height.
        final int height = inputHeight + EXTENDED_TOUCHABLE_REGION_HEIGHT;
        // Only the rectangle from visibleTop down takes touches; content and visible insets use
        // the same top, so everything above it belongs to the app.
        outInsets.touchableInsets = InputMethodService.Insets.TOUCHABLE_INSETS_REGION;
        outInsets.touchableRegion.set(0, visibleTop, width, height);
        outInsets.contentTopInsets = visibleTop;
        outInsets.visibleTopInsets = visibleTop;
        // The finished insets are also handed to the service's insets updater.
        getService().getInsetsUpdater().setInsets(outInsets);

    }

    @Override
    public void setInputView(RedrawInputView view) {
        // Registers this component for the strip's translate events, the language translate view,
        // link appends from the menu's Google page and the decrypted encryption view; the emoji
        // view gets the service.
        getService().getKeyboardSwitcher().getSuggestionStripView().setTranslateListener(this);
        getService().getKeyboardSwitcher().getLangTranslateView().setListener(this);
        getService().getKeyboardSwitcher().getInputView().getMenuView().getGooglePage().setAppendLinkListener(this);
        getService().getKeyboardSwitcher().getEncryptionDecryptedView().setListener(this);
        view.getEmojiView().setInputMethodService(getService());
    }

    @Override
    public void switchToNextSubtype() {
        switchToLangSubtype();
    }

    private void switchToLangSubtype() {
        final InputMethodSubtype inputMethodSubtype = createSubtype(getService());
        // The window token is read now, before the delay, and captured by the runnable.
        final IBinder token = getService().getWindow().getWindow().getAttributes().token;
        // The subtype is registered as an additional subtype of this input method first, so the
        // delayed call can select it.
        getService().getRichInputMethodManager().setAdditionalInputMethodSubtypes(new InputMethodSubtype[]{inputMethodSubtype});
        mRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    getService().getRichInputMethodManager().setInputMethodAndSubtype(token, inputMethodSubtype);
                } catch (RuntimeException e) {
                    // Switching the subtype is best effort; failures are ignored
                }
            }
        };
        // The switch runs 200 ms later on mHandler's thread; each call posts a new runnable, and
        // only the last one is kept in mRunnable.
        mHandler.postDelayed(mRunnable, 200);

    }

    @Override
    public boolean doTranslateText() {
        return false;
    }

    @Override
    public void onTranslateTextComplete(String translatedText, String lang) {
        getService().getKeyboardSwitcher().getSuggestionStripView().setTextToTranslate(translatedText);
    }

    @Override
    public void onTranslateTextComplete(List<String> translatedText, String lang) {
        // Only the first entry of the list is shown in the strip.
        if (null != translatedText) {
            final String translation = translatedText.get(0);
            getService().getKeyboardSwitcher().getSuggestionStripView().setTextToTranslate(translation);
        }
    }

    @Override
    public boolean onShowTranslateKeyboard() {
        return true;
    }

    @Override
    public void onGoogleDocsFailed() {
    }

    @Override
    public void onGoogleDocsComplete(List<File> files) {
    }

    @Override
    public void onGoogleSheetsFailed() {
    }

    @Override
    public void onGoogleSheetsComplete(List<File> files) {
    }

    @Override
    public void onSignOutDocs() {
    }

    @Override
    public void appendText(String text) {
        // Null text, a missing connection or no extracted text leave the field untouched;
        // otherwise the text is committed at the cursor with the cursor placed after it.
        if (text == null) return;
        InputConnection ic = getService().getCurrentInputConnection();
        if (ic == null) {
            return;
        }
        ExtractedTextRequest req = new ExtractedTextRequest();
        req.token = 0;
        ExtractedText res = ic.getExtractedText(req, 0);
        if (res == null) {
            return;
        }
        ic.commitText(text, 1);

    }

    @Override
    public void onPreferenceChanged(int prefKeyResId) {
        // Changes are ignored until the main keyboard view exists; only the swipe key is acted on,
        // copying the three gesture flags from the current settings to the view.
        if (getService().getKeyboardSwitcher().getMainKeyboardView() == null)
            return;

        if (prefKeyResId == R.string.pref_key_swipe) {
            SettingsValues settingsValues = Settings.getInstance().getCurrent();
            getService().getKeyboardSwitcher().getMainKeyboardView().setGestureHandlingEnabledByUser(
                    settingsValues.mGestureInputEnabled,
                    settingsValues.mGestureTrailEnabled,
                    settingsValues.mGestureFloatingPreviewTextEnabled);
        }
    }

    private void updateVoiceEnabled() {
        final RedrawKeyboardView mainKeyboardView =
                getService().getKeyboardSwitcher().getMainKeyboardView();
        // Skipped while the main keyboard view has not been created.
        if (null != mainKeyboardView) {
            mainKeyboardView.setVoiceEnabled(Settings.getInstance().
                    getCurrent().mShowsVoiceInputKey);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the listener added in onCreate so the preference singleton stops calling into
        // this component.
        RedrawPreferences.getInstance().removeListener(this);
        if (mRunnable != null) {
            // Every input start posts its own runnable, so all of them are dropped.
            mHandler.removeCallbacksAndMessages(null);
        }

    }
}
