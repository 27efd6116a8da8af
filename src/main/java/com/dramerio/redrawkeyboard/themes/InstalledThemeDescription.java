package com.dramerio.redrawkeyboard.themes;

import android.net.Uri;

import java.io.File;
import java.io.Serializable;

/**
 * A theme that can be listed and applied. It is stored in the preferences as the applied theme,
 * so the thumbnail Uri is kept as a String.
 */
public class InstalledThemeDescription implements Serializable {
    private static final long serialVersionUID = 1L;

    public final String name;
    public final int id;
    /**
     * Last change of the thumbnail file (0 when it is not a local file), so a re-saved theme shows
     * up as changed in the lists.
     */
    public long timestamp;
    private final String mThumbnailUri;

    public InstalledThemeDescription(Uri thumbnailUri, String name, int id) {
        this.name = name;
        this.id = id;
        mThumbnailUri = thumbnailUri == null ? null : thumbnailUri.toString();
        if (thumbnailUri != null && "file".equals(thumbnailUri.getScheme()) && thumbnailUri.getPath() != null) {
            timestamp = new File(thumbnailUri.getPath()).lastModified();
        }
    }

    public Uri getThumbnailUri() {
        return mThumbnailUri == null ? null : Uri.parse(mThumbnailUri);
    }

    public boolean canDelete() {
        return false;
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && ((InstalledThemeDescription) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
