package com.dramerio.redrawkeyboard.stickers;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * The stickers of one pack: for each, its image and the paths (relative to the files directory)
 * of the PNG and of the GIF that is shared.
 */
public class StickerPack {
    private final List<String> mPngPaths = new ArrayList<>();
    private final List<String> mGifPaths = new ArrayList<>();
    private final List<Drawable> mPngs = new ArrayList<>();

    /**
     * path: the pack's folder, relative to the files directory.
     */
    public StickerPack(String path) {
    }

    public void addSticker(String pngPath, String gifPath, Drawable png, Drawable gif) {
        mPngPaths.add(pngPath);
        mGifPaths.add(gifPath);
        mPngs.add(png);
    }

    public Drawable getPng(int index) {
        return mPngs.get(index);
    }

    public String getPngPath(int index) {
        return mPngPaths.get(index);
    }

    public String getGifPath(int index) {
        return mGifPaths.get(index);
    }

    public int getPackSize() {
        return mPngs.size();
    }
}
