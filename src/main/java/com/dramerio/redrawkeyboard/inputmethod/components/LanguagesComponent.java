/*
 * Keeps the main keyboard view's language list in step with LanguageManager. Each start of input,
 * and each change of the enabled list, hands the view the selected languages and the index of the
 * current one. A pick from the popup stores the new language and moves the view's index to it. It
 * then asks the service to switch to the next subtype.
 */
package com.dramerio.redrawkeyboard.inputmethod.components;

import android.view.inputmethod.EditorInfo;

import com.dramerio.redrawkeyboard.inputmethod.RedrawInputMethodService;
import com.dramerio.redrawkeyboard.inputmethod.views.SelectLanguagePopup;
import com.dramerio.redrawkeyboard.inputmethod.views.main.RedrawKeyboardView;
import com.dramerio.redrawkeyboard.languages.Language;
import com.dramerio.redrawkeyboard.languages.LanguageManager;

import java.util.List;

/**
 * The user's chosen languages on the keyboard (space bar and language popup); picking one in the
 * popup makes it the keyboard's language. Languages chosen in the app reach it at once.
 */
public class LanguagesComponent extends RedrawKeyboardComponent implements
        SelectLanguagePopup.Listener, LanguageManager.Listener {

    public LanguagesComponent(final RedrawInputMethodService service) {
        super(service);
    }

    @Override
    public void onCreate() {
        // The manager holds listeners weakly; this component lives as long as the service.
        LanguageManager.getInstance().addListener(this);
    }

    @Override
    public void onEnabledLanguageListChanged() {
        // A null editor info is fine here, because onStartInputView reads only the manager and the
        // view.
        onStartInputView(null, false);
    }

    @Override
    public void onSelectedLanguageChanged() {
    }

    @Override
    public void onStartInputView(final EditorInfo editorInfo, final boolean restarting) {
        final RedrawKeyboardView keyboardView =
                getService().getKeyboardSwitcher().getMainKeyboardView();
        if (keyboardView == null) {
            return;
        }
        final LanguageManager manager = LanguageManager.getInstance();
        final List<Language> languages = manager.getSelectedLanguages();
        keyboardView.setLanguages(languages,
                Math.max(0, languages.indexOf(manager.getSelectedLanguage())));
        keyboardView.setLanguageListener(this);
    }

    @Override
    public void onLanguageSelected(final Language language) {
        final LanguageManager manager = LanguageManager.getInstance();
        manager.setSelectedLanguage(language);
        final List<Language> languages = manager.getSelectedLanguages();
        getService().getKeyboardSwitcher().getMainKeyboardView().setLanguages(languages,
                Math.max(0, languages.indexOf(language)));
        // Called last, once both the manager and the view already hold the picked language.
        getService().switchToNextSubtype();
    }

    @Override
    public void onMoreLanguagesSelected() {
        // Opens the companion app with the show_languages extra set.
        openApp("show_languages");
    }
}
