/*
 * Connects the main keyboard view's '@' extension popup to text input. On each start of input the
 * view gets this component as its listener. A picked extension then goes through the service's
 * onTextInput, the same path as other text input.
 */
package com.dramerio.redrawkeyboard.inputmethod.components;

import android.view.inputmethod.EditorInfo;

import com.dramerio.redrawkeyboard.inputmethod.RedrawInputMethodService;
import com.dramerio.redrawkeyboard.inputmethod.views.SelectEmailExtensionPopup;
import com.dramerio.redrawkeyboard.inputmethod.views.main.RedrawKeyboardView;

/**
 * The e-mail extension popup of a held '@': the extension picked in it is typed into the editor.
 */
public class EmailExtensionComponent extends RedrawKeyboardComponent implements
        SelectEmailExtensionPopup.Listener {

    public EmailExtensionComponent(final RedrawInputMethodService service) {
        super(service);
    }

    @Override
    public void onStartInputView(final EditorInfo editorInfo, final boolean restarting) {
        final RedrawKeyboardView keyboardView =
                getService().getKeyboardSwitcher().getMainKeyboardView();
        // No view exists before the keyboard is built; a later start of input sets the listener
        // then.
        if (keyboardView != null) {
            keyboardView.setEmailExtensionListener(this);
        }
    }

    @Override
    public void onEmailExtensionSelected(final String emailExtension) {
        getService().onTextInput(emailExtension);
    }
}
