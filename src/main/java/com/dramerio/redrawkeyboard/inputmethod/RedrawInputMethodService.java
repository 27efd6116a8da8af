/*
 * Extends the LatinIME keyboard service by forwarding its lifecycle and input callbacks to a
 * fixed, ordered list of components created in the constructor. Start callbacks run the base class
 * first and then the components, while finish and destroy callbacks run the components first and
 * the base class last, so the components' handling happens while the base session is active. A
 * static flag and registered KeyboardListeners report whether the input view is showing. Callers
 * can redirect the service to an alternative InputConnection and EditorInfo, which the getCurrent
 * accessors return instead of the system's until they are reset with null.
 */
package com.dramerio.redrawkeyboard.inputmethod;

import android.content.res.Configuration;
import android.inputmethodservice.InputMethodService;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import androidx.annotation.NonNull;

import com.android.inputmethod.event.Event;
import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.RichInputMethodManager;
import com.android.inputmethod.latin.SuggestedWords;
import com.android.inputmethod.latin.common.InputPointers;
import com.android.inputmethod.latin.utils.StatsUtils;
import com.dramerio.redrawkeyboard.RedrawApplication;
import com.dramerio.redrawkeyboard.RedrawPreferences;
import com.dramerio.redrawkeyboard.inputmethod.components.AnalyticsComponent;
import com.dramerio.redrawkeyboard.inputmethod.components.AudioAndHapticFeedbackComponent;
import com.dramerio.redrawkeyboard.inputmethod.components.CustomizaionComponent;
import com.dramerio.redrawkeyboard.inputmethod.components.DoctorComponent;
import com.dramerio.redrawkeyboard.inputmethod.components.EmailExtensionComponent;
import com.dramerio.redrawkeyboard.inputmethod.components.EmojiSuggestionComponent;
import com.dramerio.redrawkeyboard.inputmethod.components.GiphySearchComponent;
import com.dramerio.redrawkeyboard.inputmethod.components.LanguagesComponent;
import com.dramerio.redrawkeyboard.inputmethod.components.LegacyComponent;
import com.dramerio.redrawkeyboard.inputmethod.components.MenuControllerComponent;
import com.dramerio.redrawkeyboard.inputmethod.components.RedrawKeyboardComponent;
import com.dramerio.redrawkeyboard.inputmethod.views.RedrawInputView;

import io.explod.android.collections.weak.WeakArrayList;
import io.explod.android.collections.weak.WeakList;

import java.util.ArrayList;
import java.util.List;

public class RedrawInputMethodService extends LatinIME {
    /**
     * Notified after the components when the input view starts and before them when it finishes;
     * the boolean results are ignored here.
     */
    public interface KeyboardListener {
        boolean onStartInputView();
        boolean onFinishInputView();
    }
    public static final String EXTRA_ONBOARDING_MODE = "com.redrawkeyboard.ONBOARDING_MODE";
    public static final String EXTRA_DEMO_MODE = "com.redrawkeyboard.DEMO_MODE";

    private static final WeakList<KeyboardListener> sListeners = new WeakArrayList<>();
    /**
     * Static, so it is shared by every service instance; it turns true only after the base class
     * starts the input view and false only after it finishes it.
     */
    private static boolean sVisible = false;

    public static boolean isVisible() {
        return sVisible;
    }

    public static void addListener(KeyboardListener listener) {
        sListeners.add(listener);
    }


    private RedrawKeyboardSwitcher mSwitcher;
    /**
     * Order matters: it fixes the callback order and, for onCustomRequest, doTranslateText and
     * doEncryptText, which component claims a call first.
     */
    private final List<RedrawKeyboardComponent> mComponents = new ArrayList<>();
    private EditorInfo mAlternativeEditorInfo;
    private InputConnection mAlternativeInputConnection;
    private StatsUtils mStatsUtils;

    public RedrawInputMethodService() {
        super();
        mComponents.add(new LegacyComponent(this));
        mComponents.add(new CustomizaionComponent(this));
        mComponents.add(new MenuControllerComponent(this));
        mComponents.add(new LanguagesComponent(this));
        mComponents.add(new EmailExtensionComponent(this));
        mComponents.add(new AudioAndHapticFeedbackComponent(this));
        mComponents.add(new AnalyticsComponent(this));
        mComponents.add(new GiphySearchComponent(this));
        mComponents.add(new DoctorComponent(this));
        mComponents.add(new EmojiSuggestionComponent(this));
    }

    @Override
    public void onCreate() {
        // The keyboard libraries are initialised before super.onCreate so the base class can use
        // them; the preference flag tells whether that has already happened.
        if(!RedrawPreferences.getInstance().getDataLibsInit()) {
            ((RedrawApplication)getApplicationContext()).initKeyboardLibs();
        }
        super.onCreate();
        // Components are built in the constructor but set up only once the base service exists.
        for (RedrawKeyboardComponent component : mComponents) {
            component.onCreate();
        }

    }

    @Override
    public void onDestroy() {
        for (RedrawKeyboardComponent component : mComponents) {
            component.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onEvent(@NonNull Event event) {
        // Base handling runs first, then each component sees the same event.
        super.onEvent(event);
        for (RedrawKeyboardComponent component : mComponents) {
            component.onEvent(event);
        }
    }

    @Override
    public void onWindowHidden() {
        super.onWindowHidden();
        // mSwitcher is set only when the base class calls initKeyboardSwitcher, so it may still be
        // null here.
        if (mSwitcher != null) {
            mSwitcher.onWindowHidden();
        }
    }

    @Override
    public void onWindowShown() {
        super.onWindowShown();
        if (mSwitcher != null) {
            mSwitcher.onWindowShown();
        }
    }

    @Override
    protected void onStartInputInternal(@NonNull EditorInfo editorInfo, boolean reload) {
		super.onStartInputInternal(editorInfo, reload);
        for (RedrawKeyboardComponent component : mComponents) {
            component.onStartInput(editorInfo, reload);
        }
	}

    @Override
	protected void onFinishInputInternal() {
        for (RedrawKeyboardComponent component : mComponents) {
            component.onFinishInput();
        }
		super.onFinishInputInternal();
	}

    @Override
	protected void onStartInputViewInternal(@NonNull EditorInfo editorInfo, boolean wasHidden) {
        // Both modes are read before the base class starts the view and default to false when the
        // editor passes no extras.
        mDemoMode = editorInfo.extras != null && editorInfo.extras.getBoolean(EXTRA_DEMO_MODE,false);
        mOnBoardingMode = editorInfo.extras != null && editorInfo.extras.getBoolean(EXTRA_ONBOARDING_MODE,false);
		super.onStartInputViewInternal(editorInfo, wasHidden);
        sVisible = true;
        for (RedrawKeyboardComponent component : mComponents) {
            component.onStartInputView(editorInfo, wasHidden);
        }

        // Listeners hear about the view only after every component has handled it.
        for (KeyboardListener listener : sListeners) {
            listener.onStartInputView();
        }
}

    @Override
	protected void onFinishInputViewInternal(boolean finishingInput) {
        // Listeners are told before the components and the base class tear the view down; sVisible
        // stays true until the base class has finished.
        for (KeyboardListener listener : sListeners) {
            listener.onFinishInputView();
        }
        for (RedrawKeyboardComponent component : mComponents) {
            component.onFinishInputView(finishingInput);
        }
		super.onFinishInputViewInternal(finishingInput);
        sVisible = false;
	}

    @Override
    public boolean onCustomRequest(int requestCode) {
        for (RedrawKeyboardComponent component : mComponents) {
            if(component.onCustomRequest(requestCode)) {
                return true;
            }
        }
        return super.onCustomRequest(requestCode);
    }

    @Override
    public void onCodeInput(int codePoint, int x, int y, boolean isKeyRepeat) {
        super.onCodeInput(codePoint, x, y, isKeyRepeat);
        for (RedrawKeyboardComponent component : mComponents) {
            component.onCodeInput(codePoint, x, y, isKeyRepeat);
        }
    }

    @Override
    public void onTextInput(@NonNull String rawText) {
        super.onTextInput(rawText);
        for (RedrawKeyboardComponent component : mComponents) {
            component.onTextInput(rawText);
        }
    }

    @Override
    public void pickSuggestionManually(@NonNull SuggestedWords.SuggestedWordInfo word) {
        super.pickSuggestionManually(word);
        for (RedrawKeyboardComponent component : mComponents) {
            component.pickSuggestionManually(word);
        }
    }

    @Override
    public void showSuggestionStrip(final SuggestedWords words) {
        // An empty list clears the strip without consulting any component.
        if(words.isEmpty()) {
            setNeutralSuggestionStrip();
        }
        else {
            int numComponentsThatChangeSuggestedWords = 0;
            boolean hasChangedSuggestedWords = false;
            // The loop breaks at the first EmojiSuggestionComponent, so only that one is asked. If
            // it accepts the words, the strip is set only when it runs the callback, with the
            // component's own words or the neutral strip when those are null or empty.
            for (final RedrawKeyboardComponent component : mComponents) {
                // Only the emoji suggestion component may change the suggested words.
                if (!(component instanceof EmojiSuggestionComponent)) {
                    continue;
                }
                if (component.changeBeforeShowSuggestionStrip(words, new Runnable() {
                    @Override
                    public void run() {
                        final SuggestedWords updatedSuggestedWords = component.getSuggestedWords();
                        if (updatedSuggestedWords != null && !updatedSuggestedWords.isEmpty()) {
                            setSuggestedWords(updatedSuggestedWords);
                        } else {
                            setNeutralSuggestionStrip();
                        }
                    }
                })) {
                    hasChangedSuggestedWords = true;
                    numComponentsThatChangeSuggestedWords++;
                }
                break;
            }
            if (numComponentsThatChangeSuggestedWords > 1) {
                Log.e("showSuggestionStrip", "There must be at most one component that changes SuggestedWords, found " + numComponentsThatChangeSuggestedWords);
            }
            // Reached when no component took over, so the engine's words are shown unchanged.
            if (!hasChangedSuggestedWords) {
                if (words != null && !words.isEmpty()) {
                    setSuggestedWords(words);
                } else {
                    setNeutralSuggestionStrip();
                }
            }
        }
    }


    @Override
    public void onStartBatchInput() {
        super.onStartBatchInput();
        for (RedrawKeyboardComponent component : mComponents) {
            component.onStartBatchInput();
        }
    }

    @Override
    public void onUpdateBatchInput(@NonNull InputPointers batchPointers) {
        super.onUpdateBatchInput(batchPointers);
        for (RedrawKeyboardComponent component : mComponents) {
            component.onUpdateBatchInput(batchPointers);
        }
    }

    @Override
    public void onEndBatchInput(@NonNull InputPointers batchPointers) {
        super.onEndBatchInput(batchPointers);
        for (RedrawKeyboardComponent component : mComponents) {
            component.onEndBatchInput(batchPointers);
        }
    }

    @Override
    public void onCancelBatchInput() {
        super.onCancelBatchInput();
        for (RedrawKeyboardComponent component : mComponents) {
            component.onCancelBatchInput();
        }
    }

    @Override
    public void onFinishSlidingInput() {
        super.onFinishSlidingInput();
        for (RedrawKeyboardComponent component : mComponents) {
            component.onFinishSlidingInput();
        }
    }

    @Override
    public void onPressKey(int primaryCode, int repeatCount, boolean isSinglePointer) {
        super.onPressKey(primaryCode, repeatCount, isSinglePointer);
        for(RedrawKeyboardComponent component: mComponents) {
            component.onPressKey(primaryCode, repeatCount, isSinglePointer);
        }
    }

    @Override
    public void onReleaseKey(int primaryCode, boolean withSliding) {
        super.onReleaseKey(primaryCode, withSliding);
        for (RedrawKeyboardComponent component : mComponents) {
            component.onReleaseKey(primaryCode, withSliding);
        }
    }

    @Override
    public void onComputeInsets(@NonNull InputMethodService.Insets outInsets) {
        super.onComputeInsets(outInsets);

        // Components adjust the insets only while an input view exists and the keyboard is
        // visible.
        if(mSwitcher.getInputView() == null) {
            return;
        }

        if(!isVisible()) {
            return;
        }

        for (RedrawKeyboardComponent component : mComponents) {
            component.onComputeInsets(outInsets);
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration conf) {
        super.onConfigurationChanged(conf);
    }

    @Override
    public void switchToNextSubtype() {

        for (RedrawKeyboardComponent component : mComponents) {
            component.switchToNextSubtype();
        }

    }

    @Override
    public boolean doTranslateText() {
        for (RedrawKeyboardComponent component : mComponents) {
            if(component.doTranslateText()){
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean doEncryptText() {
        for (RedrawKeyboardComponent component : mComponents) {
            if(component.doEncryptText()){
                return true;
            }
        }
        return false;
    }

    @Override
    public RedrawKeyboardSwitcher getKeyboardSwitcher() {
        return mSwitcher;
    }

    @Override
    public StatsUtils getStatsUtils() {
        // Created on first use if the base class hasn't already called initStatsUtils.
        if(mStatsUtils == null) {
            initStatsUtils();
        }
        return mStatsUtils;
    }


    @Override
    public void setInputView(View view) {
        super.setInputView(view);
        for(RedrawKeyboardComponent component: mComponents){
            // Each component receives the view as a RedrawInputView, so any other view type makes
            // this cast throw.
            component.setInputView((RedrawInputView) view);
        }

    }


    /**
     * Exposes the base class's mRichImm field.
     */
    public RichInputMethodManager getRichInputMethodManager() {
        return mRichImm;
    }

    @Override
    protected void initStatsUtils() {
        mStatsUtils = new RedrawStatsUtils(this);
    }


    @Override
    protected void initKeyboardSwitcher() {
        // Called by the base class; until then mSwitcher is null, which the window callbacks check
        // for.
        mSwitcher = new RedrawKeyboardSwitcher(this);
    }

    /**
     * Lets the input method use an alternative {@link InputConnection} and {@link EditorInfo}.
     * Note: Call this method with <code>null</code> when you're done.
     * @param alternativeInputConnection the {@link InputConnection} to use.
     * @param alternativeEditorInfo the {@link EditorInfo} to use.
     */
    public void setAlternativeInputConnection(InputConnection alternativeInputConnection,
                                              EditorInfo alternativeEditorInfo) {
        // The base session state and input connection are closed before the connection is swapped.
        cleanupInternalStateForFinishInput();
        getInputLogic().endInputConnection();
        // The previous alternative connection has its composing text finished and its batch edit
        // ended before it is dropped.
        if(mAlternativeInputConnection != null) {
            mAlternativeInputConnection.finishComposingText();
            mAlternativeInputConnection.endBatchEdit();
        }
        mAlternativeInputConnection = alternativeInputConnection;
        mAlternativeEditorInfo = alternativeEditorInfo;
        if(mAlternativeEditorInfo != null) {
            // The label is written into the caller's own object.
            mAlternativeEditorInfo.label = "alternative";
        }
    }

    /**
     * @return Returns the alternative editor info if any or the actual {@link EditorInfo}.
     */
    @Override
    public EditorInfo getCurrentInputEditorInfo() {
        return mAlternativeEditorInfo == null
                ? super.getCurrentInputEditorInfo() : mAlternativeEditorInfo;
    }

    /**
     * @return Returns the alternative input connection if any or the actual {@link InputConnection}.
     */
    @Override
    public InputConnection getCurrentInputConnection() {
        return mAlternativeInputConnection == null
                ? super.getCurrentInputConnection() : mAlternativeInputConnection;
    }

    /**
     * Bypasses the alternative override and returns the system's editor info even while an
     * alternative is set.
     */
    public EditorInfo getOriginalInputEditorInfo() {
        return super.getCurrentInputEditorInfo();
    }

    /**
     * Bypasses the alternative override and returns the system's connection even while an
     * alternative is set.
     */
    public InputConnection getOriginalInputConnection() {
        return super.getCurrentInputConnection();
    }

    @Override
    public void onSwipeInput(String swipe) {
        super.onSwipeInput(swipe);
        for(RedrawKeyboardComponent component: mComponents){
            component.onSwipeInput(swipe);
        }
    }
}
