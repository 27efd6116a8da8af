/*
 * Points the shared download flow at the stickers directory and resets StickerManager's items once
 * a pack is unpacked. getDownloader() finds a download of the same item that is still running.
 */
package com.dramerio.redrawkeyboard.app.details;

import android.app.Activity;

import com.dramerio.redrawkeyboard.app.main.store.main.StoreItemInfo;
import com.dramerio.redrawkeyboard.stickers.StickerManager;

/**
 * Downloads a sticker pack into filesDir/stickers/&lt;id&gt;, where RedrawStickerLoader finds it,
 * and has the sticker list rescanned.
 */
public class DownloadFileAsyncStickers extends DownloadFileAsync {
    private static final String DIRECTORY = "stickers";

    public DownloadFileAsyncStickers(Activity activity, StoreItemInfo item) {
        super(activity, item);
    }

    public static DownloadFileAsyncStickers getDownloader(StoreItemInfo item) {
        // Returns null when no sticker download for this item is running.
        return (DownloadFileAsyncStickers) getRunning(DIRECTORY, item);
    }

    @Override
    protected String getPackDirectory() {
        return DIRECTORY;
    }

    @Override
    protected void onInstalled() {
        // Runs on the main thread after a successful unpack.
        StickerManager.getInstance().resetItems();
    }
}
