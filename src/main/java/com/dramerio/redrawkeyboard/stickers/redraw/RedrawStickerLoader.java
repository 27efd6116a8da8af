/*
 * Finds sticker packs stored as subdirectories of the stickers folder in the app's files
 * directory, describes each one from its description.json, and loads a pack's stickers from its
 * resources.json. A pack whose description cannot be parsed is deleted and a rescan is requested
 * through StickerManager. Removing a pack likewise deletes its directory and rescans.
 */
package com.dramerio.redrawkeyboard.stickers.redraw;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.dramerio.redrawkeyboard.stickers.InstalledStickerDescription;
import com.dramerio.redrawkeyboard.stickers.StickerLoader;
import com.dramerio.redrawkeyboard.stickers.StickerManager;
import com.dramerio.redrawkeyboard.stickers.StickerPack;
import com.dramerio.redrawkeyboard.utils.ThemeUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RedrawStickerLoader extends StickerLoader {
    private final Context mContext;

    public RedrawStickerLoader(Context context) {
        mContext = context.getApplicationContext();
    }

    @Override
    public List<InstalledStickerDescription> getInstalledStickers() {
        List<InstalledStickerDescription> result = new ArrayList<>();

        scanDownloadsDirectory(result);

        Log.d("TAG", "stickers installed packs " + (result.isEmpty() ? "none" : result.size() + ""));

        return result;
    }

    @Override
    public StickerPack loadStickers(InstalledStickerDescription sticker) {
        // The pack path stored at scan time, such as stickers/abc, becomes the prefix
        // stickers/abc/ under the files directory.
        RedrawInstalledStickerDescription redrawSticker = getRedrawStickerDescriptionOrThrow(sticker);
        String assetsPrefix = redrawSticker.path + File.separatorChar;
        ThemeUtils.Decoder decoder = new ThemeUtils.StickerDecoder();
        return loadPack(decoder, assetsPrefix);
    }

    @Override
    public void removeSticker(InstalledStickerDescription sticker) {
        RedrawInstalledStickerDescription redrawSticker = getRedrawStickerDescriptionOrThrow(sticker);
        // Deletes the pack's directory tree, then starts a rescan; the manager's own removeSticker
        // also takes the pack out of its list directly.
        File file = new File(mContext.getFilesDir().toString() + "/" + redrawSticker.path);
        ThemeUtils.recursiveDelete(file);
        StickerManager.getInstance().resetItems();
    }

    private void scanDownloadsDirectory(List<InstalledStickerDescription> result) {
        File downloadedDir = new File(mContext.getFilesDir().toString() + "/stickers/");
        // listFiles returns null when the folder is missing or unreadable, which leaves the result
        // empty.
        File[] children = downloadedDir.listFiles();
        if (children == null) {
            return;
        }

        for (File child : children) {
            if (!child.isDirectory()) {
                continue;
            }

            RedrawInstalledStickerDescription sticker = readDownloadedStickerDescription(child);
            if (sticker != null) {
                result.add(sticker);
            }
        }
    }

    private RedrawInstalledStickerDescription readDownloadedStickerDescription(File dirPath) {
        ThemeUtils.StickerDecoder decoder = new ThemeUtils.StickerDecoder();
        String descriptionPath = ThemeUtils.StickerDecoder.getPath(dirPath.getName(), "description.json");

        try {
            JSONObject descriptionObj = ThemeUtils.readJSONObject(mContext, decoder, descriptionPath);

            Uri previewUri;
            // Prefers xxxhdpi/preview.jpg; otherwise the URI points at preview.png without
            // checking that it exists.
            File previewFile = new File(mContext.getFilesDir().toString() + "/" + ThemeUtils.StickerDecoder.getPath(dirPath.getName(), "xxxhdpi/preview.jpg"));
            if (previewFile.exists()) {
                previewUri = Uri.fromFile(previewFile);
            } else {
                previewUri = Uri.fromFile(new File(mContext.getFilesDir().toString() + "/" + ThemeUtils.StickerDecoder.getPath(dirPath.getName(), "xxxhdpi/preview.png")));
            }
            String name = descriptionObj.getString("name");

            // name is required, and its absence throws JSONException; id falls back to 0 when it
            // is missing.
            int stickerID = descriptionObj.optInt("id", 0);

            return new RedrawInstalledStickerDescription(previewUri, name, stickerID, 1, "stickers/" + dirPath.getName());
        } catch (JSONException e) {
            ThemeUtils.recursiveDelete(dirPath);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mContext, "Failed to load a pack due to an unexpected error. Please try again.", Toast.LENGTH_LONG).show();
                }
            });
            e.printStackTrace();
            try {
                StickerManager.getInstance().resetItems();
            } catch (IllegalStateException ignored) {
            }
        }

        return null;
    }

    private RedrawInstalledStickerDescription getRedrawStickerDescriptionOrThrow(InstalledStickerDescription sticker) {
        // Only descriptions produced by this loader can be loaded or removed here; any other type
        // throws IllegalArgumentException.
        if (!(sticker instanceof RedrawInstalledStickerDescription)) {
            throw new IllegalArgumentException();
        }
        return (RedrawInstalledStickerDescription) sticker;
    }

    private StickerPack loadPack(ThemeUtils.Decoder decoder, String assetsPrefix) {
        // File drops the trailing separator, so getName gives the pack directory name, for example
        // abc for stickers/abc/.
        File downloadedDir = new File(mContext.getFilesDir().toString() + "/" + assetsPrefix);
        StickerPack pack = new StickerPack(assetsPrefix);
        String descriptionPath = ThemeUtils.StickerDecoder.getPath(downloadedDir.getName(), "resources.json");
        try {
            JSONObject objectGif = ThemeUtils.readJSONObject(mContext, new ThemeUtils.StickerDecoder(), descriptionPath);

            // Entries are read from the array stored under the key gif. For example, base s1_, png
            // a.png and gif a.gif in pack abc give stickers/abc/xxxhdpi/s1_a.png and
            // stickers/abc/xxxhdpi/s1_a.gif.
            JSONArray pngArray = objectGif.getJSONArray("gif");
            for (int i = 0; i < pngArray.length(); ++i) {
                JSONObject objectStickerPath = pngArray.getJSONObject(i);
                String base = objectStickerPath.optString("base");
                String png = objectStickerPath.optString("png");
                String gif = objectStickerPath.optString("gif");

                String pngPath = ("stickers/" + downloadedDir.getName() + "/xxxhdpi/" + base + png);
                // A JSON null gif value reads back through optString as the text null, and such
                // entries reuse the PNG path as their GIF path.
                String gifPath = (gif.equals("null")) ? pngPath : ("stickers/" + downloadedDir.getName() + "/xxxhdpi/" + base + gif);

                Drawable sticker = ThemeUtils.readDrawable(mContext, new ThemeUtils.StickerDecoder(), pngPath);
                pack.addSticker(pngPath, gifPath, sticker, sticker);
            }
        } catch (JSONException | IOException e) {
            e.printStackTrace();
            return null;
        }

        return pack;
    }
}
