/*
 * Theme description for the user-built custom theme and its slots; it adds nothing to
 * InstalledThemeDescription and only passes the thumbnail, name and id up to it.
 */
package com.dramerio.redrawkeyboard.themes.custom;

import android.net.Uri;

import com.dramerio.redrawkeyboard.themes.InstalledThemeDescription;

/**
 * The user-built theme (id CustomThemeManager.CUSTOM_THEME_ID) or one of its slots (id = slot
 * index). Slots are removed through CustomThemeSystem, never from the theme lists.
 */
public class CustomInstalledThemeDescription extends InstalledThemeDescription {
    public CustomInstalledThemeDescription(Uri thumbnailUri, String name, int id) {
        super(thumbnailUri, name, id);
    }
}
