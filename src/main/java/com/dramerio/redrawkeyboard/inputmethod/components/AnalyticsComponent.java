/*
 * Logs one keyboard opening per fresh start of the input view, tagged with the editor's app
 * package.
 */
package com.dramerio.redrawkeyboard.inputmethod.components;

import android.view.inputmethod.EditorInfo;

import com.dramerio.redrawkeyboard.analytics.Analytics;
import com.dramerio.redrawkeyboard.inputmethod.RedrawInputMethodService;

/**
 * Reports each opening of the keyboard, with the app it was opened in.
 */
public class AnalyticsComponent extends RedrawKeyboardComponent {

    public AnalyticsComponent(final RedrawInputMethodService service) {
        super(service);
    }

    @Override
    public void onStartInputView(final EditorInfo editorInfo, final boolean restarting) {
        // A restart in the same editor is not a new opening, so only the first start is logged.
        if (!restarting) {
            Analytics.getInstance().logKeyboardOpened(editorInfo.packageName);
        }
    }
}
