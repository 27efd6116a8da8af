/*
 * Drives the keyboard menu from the suggestion strip and the menu's own pages. setInputView must
 * run first: it keeps the input view and registers this component on the strip, both pages, the
 * page selector and the back button. Every settings toggle flips one preference, then re-reads all
 * of them into the page. Toggles that change the keyboard's shape also redo the numbers row and
 * the menu geometry. Links to the full settings, languages, chest, store and theme maker open the
 * companion app.
 */
package com.dramerio.redrawkeyboard.inputmethod.components;

import android.view.View;

import com.dramerio.redrawkeyboard.RedrawPreferences;
import com.dramerio.redrawkeyboard.analytics.Analytics;
import com.dramerio.redrawkeyboard.inputmethod.RedrawInputMethodService;
import com.dramerio.redrawkeyboard.inputmethod.RedrawKeyboardSwitcher;
import com.dramerio.redrawkeyboard.inputmethod.views.RedrawInputView;
import com.dramerio.redrawkeyboard.inputmethod.views.menu.MenuSettingsPageView;
import com.dramerio.redrawkeyboard.inputmethod.views.menu.MenuThemesPageView;
import com.dramerio.redrawkeyboard.inputmethod.views.menu.NewRedrawMenuKeyboardView;
import com.dramerio.redrawkeyboard.themes.InstalledThemeDescription;
import com.dramerio.redrawkeyboard.themes.ThemeManager;

/**
 * The keyboard menu: fills its pages when it opens, applies a tapped theme to the keyboard,
 * switches the settings its cards stand for, refreshes the Google page when it is shown, and goes
 * back to the keyboard.
 */
public class MenuControllerComponent extends RedrawKeyboardComponent implements
        DisplayKeyboardMenuListener, MenuSettingsPageView.Listener, MenuThemesPageView.Listener,
        NewRedrawMenuKeyboardView.PageSelectedListener {
    /**
     * Set in setInputView; every handler below reads it without a null check, so setInputView must
     * have run before any of them.
     */
    private RedrawInputView mInputView;

    public MenuControllerComponent(final RedrawInputMethodService service) {
        super(service);
    }

    @Override
    public void setInputView(final RedrawInputView view) {
        mInputView = view;
        final NewRedrawMenuKeyboardView menu = view.getMenuView();
        view.getSuggestionStripView().setDisplayKeyboardMenuListener(this);
        menu.getSettingsPage().setListener(this);
        menu.getThemesPage().addListener(this);
        menu.setPageSelectedListener(this);
        menu.setBackButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Back leaves the menu by putting the alphabet keyboard in its place.
                getService().getKeyboardSwitcher().setAlphabetKeyboard();
            }
        });
    }

    @Override
    public void onLoadKeyboardMenu() {
        // The theme list is rebuilt on every opening, and only then is the current theme marked in
        // it.
        mInputView.getMenuView().getThemesPage().setAllThemes();
        mInputView.getMenuView().getThemesPage().setCurrentlySelected();
        updateSettingsPage();
        // Replays the selection for the page the switcher last recorded, so reopening on the
        // Documents page refreshes it too.
        onPageSelected(RedrawKeyboardSwitcher.sCurrentPage);
    }

    @Override
    public void onPageSelected(final NewRedrawMenuKeyboardView.Page page) {
        // Only the Documents page is refreshed on selection; the other pages keep what
        // onLoadKeyboardMenu set.
        if (page == NewRedrawMenuKeyboardView.Page.DOCUMENTS) {
            mInputView.getMenuView().getGooglePage().refreshContents();
        }
    }

    /**
     * Pushes every card's current preference to the settings page, so one call after any change
     * keeps all cards in step.
     */
    private void updateSettingsPage() {
        final RedrawPreferences preferences = RedrawPreferences.getInstance();
        final MenuSettingsPageView page = mInputView.getMenuView().getSettingsPage();
        page.setAutoCorrectEnabled(preferences.isAutoCorrectEnabled());
        page.setPredictionsEnabled(preferences.isWordPredictionsEnabled());
        page.setNumbersRowEnabled(preferences.isNumbersRowEnabled());
        page.setArrowsEnabled(preferences.isArrowsEnabled());
        // Any stored value other than 3 shows one-handed as on, for example 1 after the toggle
        // below.
        page.setOneHandedEnabled(preferences.getOneHandedPref() != 3);
    }

    /** After a change of the keyboard's shape: the rows and sizes follow the preferences. */
    private void refreshKeyboard() {
        final boolean numbersRow = RedrawPreferences.getInstance().isNumbersRowEnabled();
        mInputView.getNumbersView().setVisibility(numbersRow ? View.VISIBLE : View.GONE);
        // The menu geometry depends on whether the numbers row takes space, so it is given the
        // same flag as the row's visibility.
        mInputView.refreshMenuGeometry(numbersRow);
        updateSettingsPage();
    }

    @Override
    public void onAutoCorrectClicked() {
        final RedrawPreferences preferences = RedrawPreferences.getInstance();
        preferences.setAutoCorrectionEnabled(!preferences.isAutoCorrectEnabled());
        // Auto-correct and predictions change no geometry, so only the page is refreshed, not the
        // keyboard.
        updateSettingsPage();
    }

    @Override
    public void onPredictionsClicked() {
        final RedrawPreferences preferences = RedrawPreferences.getInstance();
        preferences.setWordPredictionEnabled(!preferences.isWordPredictionsEnabled());
        updateSettingsPage();
    }

    @Override
    public void onIncognitoClicked() {
        // Incognito state is switched on the strip view, not in preferences, so the settings page
        // is not refreshed.
        mInputView.getSuggestionStripView().switchEncryption();
    }

    @Override
    public void onOneHandedClicked() {
        final RedrawPreferences preferences = RedrawPreferences.getInstance();
        // 3 is the full width; the one-handed layout starts on the right (1).
        preferences.setOneHandedPref(preferences.getOneHandedPref() == 3 ? 1 : 3);
        // For example, 3 becomes 1 and any other value becomes 3; the keyboard's rows and geometry
        // are then redone.
        refreshKeyboard();
    }

    @Override
    public void onNumbersRowClicked() {
        final RedrawPreferences preferences = RedrawPreferences.getInstance();
        preferences.setNumbersRowEnabled(!preferences.isNumbersRowEnabled());
        refreshKeyboard();
    }

    @Override
    public void onArrowsClicked() {
        final RedrawPreferences preferences = RedrawPreferences.getInstance();
        preferences.setArrowsLineEnabled(!preferences.isArrowsEnabled());
        // Also goes through refreshKeyboard, which reapplies the numbers row setting and the menu
        // geometry and updates the cards.
        refreshKeyboard();
    }

    @Override
    public void onMoreClicked() {
        openApp("show_settings");
    }

    @Override
    public void onLanguagesClicked() {
        openApp("show_languages");
    }

    @Override
    public void onWatchVideo() {
        // Opens the companion app with the show_chest extra set.
        openApp("show_chest");
    }

    @Override
    public void onThemeClicked(final InstalledThemeDescription themeDescriptor, final int position) {
        // When selectTheme returns false, nothing is logged, redrawn or re-marked.
        if (ThemeManager.getInstance().selectTheme(themeDescriptor)) {
            Analytics.getInstance().logKeyboardThemeApplied();
            getService().getKeyboardSwitcher().applyLook();
            // The container behind the keys is updated apart from applyLook; after that the mark
            // moves to the new theme.
            mInputView.updateKbdContainerBg();
            mInputView.getMenuView().getThemesPage().setCurrentlySelected();
        }
    }

    @Override
    public void onOpenThemeStoreClicked() {
        Analytics.getInstance().logKeyboardMoreThemesClicked();
        // null adds no screen extra, so the app opens through its plain launch intent.
        openApp(null);
    }

    @Override
    public void onCreateThemeClicked() {
        Analytics.getInstance().logKeyboardThemeCreatorClicked();
        openApp(null);
    }
}
