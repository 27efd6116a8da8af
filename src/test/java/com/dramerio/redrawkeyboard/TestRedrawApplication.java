package com.dramerio.redrawkeyboard;

/**
 * RedrawApplication as each test starts it: Robolectric keeps the managers' singletons between
 * tests, so they are cleared before the application starts them again.
 */
public class TestRedrawApplication extends RedrawApplication {
    private static final String[] MANAGERS = {
            "com.dramerio.redrawkeyboard.RedrawPreferences",
            "com.dramerio.redrawkeyboard.themes.custom.CustomThemeSystem",
            "com.dramerio.redrawkeyboard.themes.custom.CustomThemeManager",
            "com.dramerio.redrawkeyboard.analytics.Analytics",
            "com.dramerio.redrawkeyboard.favorites.FavoritesManager",
            "com.dramerio.redrawkeyboard.languages.LanguageManager",
            "com.dramerio.redrawkeyboard.stickers.StickerManager",
            "com.dramerio.redrawkeyboard.themes.ThemeManager",
            "com.dramerio.redrawkeyboard.cashier.CashierManager",
            "com.dramerio.redrawkeyboard.app.main.OnlineStoreLoader",
            "com.dramerio.redrawkeyboard.fonts.FontManager",
            "com.dramerio.redrawkeyboard.sounds.SoundManager",
            "com.dramerio.redrawkeyboard.app.googleapi.GoogleApiHelper"};

    @Override
    public void onCreate() {
        CoreTestSupport.clearSingletons(MANAGERS);
        super.onCreate();
    }
}
