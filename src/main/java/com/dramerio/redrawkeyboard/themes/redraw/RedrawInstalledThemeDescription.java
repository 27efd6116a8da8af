/*
 * Describes a theme read either from the bundled assets or from a downloaded directory; type tells
 * which, and path tells where. Only downloaded themes can be deleted.
 */
package com.dramerio.redrawkeyboard.themes.redraw;

import android.net.Uri;

import com.dramerio.redrawkeyboard.themes.InstalledThemeDescription;

/**
 * A theme read by RedrawThemeLoader. type 0 is bundled in the assets (path relative to them),
 * type 1 is downloaded (absolute directory path) and is the only kind that can be deleted.
 */
public class RedrawInstalledThemeDescription extends InstalledThemeDescription {
    public final int type;
    public final String path;

    public RedrawInstalledThemeDescription(Uri thumbnailUri, String name, int id, int type, String path) {
        super(thumbnailUri, name, id);
        this.type = type;
        this.path = path;
    }

    @Override
    public boolean canDelete() {
        // Any type other than 1, including unexpected values, reports not deletable.
        return type == 1;
    }
}
