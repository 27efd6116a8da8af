package com.dramerio.redrawkeyboard.stickers.redraw;

import android.net.Uri;

import com.dramerio.redrawkeyboard.stickers.InstalledStickerDescription;

/**
 * A pack read by RedrawStickerLoader. path is relative to the files directory; type 1 marks a
 * downloaded pack, which can be deleted.
 */
public class RedrawInstalledStickerDescription extends InstalledStickerDescription {
    public final int type;
    public final String path;

    public RedrawInstalledStickerDescription(Uri thumbnailUri, String name, int id, int type, String path) {
        super(thumbnailUri, name, id);
        this.type = type;
        this.path = path;
    }

    @Override
    public boolean canDelete() {
        return type == 1;
    }
}
