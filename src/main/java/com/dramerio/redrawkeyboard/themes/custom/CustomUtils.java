/*
 * Locates and writes the preview images of custom themes inside the app's files directory.
 */
package com.dramerio.redrawkeyboard.themes.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CustomUtils {
    /**
     * path is relative to the files directory and starts with a separator.
     */
    public static File getCustomPreviewFile(Context context, String path) {
        // Plain string concatenation: with a files directory of /x/files, "/p.jpg" gives
        // /x/files/p.jpg, but "p.jpg" gives /x/filesp.jpg.
        return new File(context.getFilesDir() + path);
    }

    /**
     * Draws the view into a JPEG at path (as for getCustomPreviewFile).
     */
    public static void savePreviewImage(Context context, View view, String path) {
        // Width and height are raised to at least 1 because a zero-sized bitmap cannot be created,
        // so a view not yet laid out yields a 1×1 image.
        final Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()),
                Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        final File file = getCustomPreviewFile(context, path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
