/*
 * Points the shared download flow at the themes directory. After a successful unpack it resets
 * ThemeManager's theme list and selects the new theme by item id. getDownloader() finds a running
 * download of the same item.
 */
package com.dramerio.redrawkeyboard.app.details;

import android.app.Activity;

import com.dramerio.redrawkeyboard.app.main.store.main.StoreItemInfo;
import com.dramerio.redrawkeyboard.themes.ThemeManager;

/**
 * Downloads a theme pack into filesDir/themes/&lt;id&gt;, where RedrawThemeLoader finds it, and
 * applies it.
 */
public class DownloadFileAsyncThemes extends DownloadFileAsync {
    private static final String DIRECTORY = "themes";

    public DownloadFileAsyncThemes(Activity activity, StoreItemInfo item) {
        super(activity, item);
    }

    public static DownloadFileAsyncThemes getDownloader(StoreItemInfo item) {
        // Returns null when no theme download for this item is running.
        return (DownloadFileAsyncThemes) getRunning(DIRECTORY, item);
    }

    @Override
    protected String getPackDirectory() {
        return DIRECTORY;
    }

    @Override
    protected void onInstalled() {
        // The reset comes first so that selecting by id can find the theme just unpacked.
        ThemeManager.getInstance().resetThemes();
        ThemeManager.getInstance().selectThemeById(mItem.id);
    }
}
