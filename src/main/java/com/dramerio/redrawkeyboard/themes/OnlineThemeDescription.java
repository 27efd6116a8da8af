package com.dramerio.redrawkeyboard.themes;

import android.net.Uri;

/**
 * A store theme shown in the keyboard menu before it is installed.
 */
public class OnlineThemeDescription extends InstalledThemeDescription {
    public final String packageName;
    public final String marketUrl;

    public OnlineThemeDescription(Uri thumbnailUri, String name, int id, String packageName, String marketUrl) {
        super(thumbnailUri, name, id);
        this.packageName = packageName;
        this.marketUrl = marketUrl;
    }
}
