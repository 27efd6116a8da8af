package com.dramerio.redrawkeyboard.stickers;

import android.net.Uri;

/**
 * An installed sticker pack. loaderId is set by StickerManager to the loader that listed it.
 */
public class InstalledStickerDescription {
    public final Uri thumbnailUri;
    public final String name;
    public final int id;
    public int loaderId;

    public InstalledStickerDescription(Uri thumbnailUri, String name, int id) {
        this.thumbnailUri = thumbnailUri;
        this.name = name;
        this.id = id;
    }

    public boolean canDelete() {
        return false;
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && ((InstalledStickerDescription) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
