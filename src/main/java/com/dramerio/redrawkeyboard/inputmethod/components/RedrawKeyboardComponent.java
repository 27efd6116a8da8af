/*
 * Gives every component its service and a shared way to start the companion app, and defines a
 * default for each callback. Void callbacks do nothing. The boolean ones return false and
 * getSuggestedWords returns null, which means the request was not handled by this component.
 */
package com.dramerio.redrawkeyboard.inputmethod.components;

import android.content.Context;
import android.content.Intent;
import android.inputmethodservice.InputMethodService;
import android.view.inputmethod.EditorInfo;

import com.android.inputmethod.event.Event;
import com.android.inputmethod.latin.SuggestedWords;
import com.android.inputmethod.latin.common.InputPointers;
import com.dramerio.redrawkeyboard.inputmethod.RedrawInputMethodService;
import com.dramerio.redrawkeyboard.inputmethod.views.RedrawInputView;

/**
 * One part of the input method. The service hands every lifecycle and input callback to its
 * components in order; each body here does nothing, so a component overrides only what it needs.
 */
public abstract class RedrawKeyboardComponent {
    /**
     * Fixed at construction; the same object also serves as the component's Context.
     */
    private final RedrawInputMethodService mService;

    public RedrawKeyboardComponent(final RedrawInputMethodService service) {
        mService = service;
    }

    public RedrawInputMethodService getService() {
        return mService;
    }

    /**
     * The service is the Context, so system services, package lookups and activity starts here all
     * go through it.
     */
    public Context getContext() {
        return mService;
    }

    /**
     * The companion app, where the store, the theme maker and the full settings are; the extra,
     * when given, names the screen it opens on.
     */
    protected void openApp(final String screenExtra) {
        // The launch intent of the package this service runs in; it is null when that package has
        // no launcher entry, and then nothing opens.
        final Intent intent = getContext().getPackageManager()
                .getLaunchIntentForPackage(getContext().getPackageName());
        if (intent != null) {
            // Needed to start an activity from a service context, which has no task of its own.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (screenExtra != null) {
                // The extra is a boolean flag named by the string, for example show_settings set
                // to true.
                intent.putExtra(screenExtra, true);
            }
            getContext().startActivity(intent);
        }
    }

    public void onCreate() {
    }

    public void onDestroy() {
    }

    public void onEvent(final Event event) {
    }

    public void onStartInput(final EditorInfo editorInfo, final boolean restarting) {
    }

    public void onFinishInput() {
    }

    public void onStartInputView(final EditorInfo editorInfo, final boolean restarting) {
    }

    public void onFinishInputView(final boolean finishingInput) {
    }

    /**
     * Components that need the view override this to keep it and register their listeners on it.
     */
    public void setInputView(final RedrawInputView view) {
    }

    /** @return true if the request was handled here. */
    public boolean onCustomRequest(final int requestCode) {
        return false;
    }

    public void onCodeInput(final int primaryCode, final int x, final int y,
                            final boolean isKeyRepeat) {
    }

    public void onTextInput(final String text) {
    }

    public void pickSuggestionManually(final SuggestedWords.SuggestedWordInfo word) {
    }

    public void onStartBatchInput() {
    }

    public void onUpdateBatchInput(final InputPointers batchPointers) {
    }

    public void onEndBatchInput(final InputPointers batchPointers) {
    }

    public void onCancelBatchInput() {
    }

    public void onFinishSlidingInput() {
    }

    public void onPressKey(final int primaryCode, final int repeatCount,
                           final boolean isSinglePointer) {
    }

    public void onReleaseKey(final int primaryCode, final boolean withSliding) {
    }

    public void onSwipeInput(final String swipedKeys) {
    }

    /**
     * @return true if this component will show its own words instead: it runs onChanged once
     * they are ready in {@link #getSuggestedWords()}.
     */
    public boolean changeBeforeShowSuggestionStrip(final SuggestedWords words,
                                                   final Runnable onChanged) {
        return false;
    }

    public SuggestedWords getSuggestedWords() {
        // Only meaningful in a component that returned true from changeBeforeShowSuggestionStrip.
        return null;
    }

    public void onComputeInsets(final InputMethodService.Insets outInsets) {
    }

    public void switchToNextSubtype() {
    }

    /** @return true if the text was handed to translation here. */
    public boolean doTranslateText() {
        return false;
    }

    /** @return true if the text was encrypted here. */
    public boolean doEncryptText() {
        return false;
    }
}
