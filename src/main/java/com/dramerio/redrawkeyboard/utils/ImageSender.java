/*
 * Shares one sticker from a StickerPack through an ACTION_SEND intent. share asks the package
 * manager for send-capable activities in the requested package. With exactly one match, it sends
 * the pack's GIF to one hard-coded package, or a PNG to the matched package. Both go through a
 * FileProvider content URI inside a chooser. Otherwise it hands both file paths to
 * ShareStickerActivity. copy and cleanupFile are separate file helpers: a plain byte copy, and
 * deleting a file and its folder one minute later.
 */
package com.dramerio.redrawkeyboard.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.android.inputmethod.keyboard.emoji.ShareStickerActivity;
import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.stickers.StickerManager;
import com.dramerio.redrawkeyboard.stickers.StickerPack;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class ImageSender {
    private static final String TAG = "ImageSender";
    /**
     * Authority passed to FileProvider.getUriForFile; it must match a provider configured for this
     * app, or getUriForFile throws IllegalArgumentException.
     */
    private static final String FILE_PROVIDER = "com.redraw.keyboard.theme.keyboard2018newversion.externalfiles";

    public static void share(Context context, String applicationName,
                             StickerPack pack, int index) {
        startShare(context, applicationName, pack, index);
    }

    private static void startShare(Context context, String applicationName,
                                   StickerPack pack, int index) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("image/*");
        List<ResolveInfo> resolveInfoList = queryIntentActivities(context,
                applicationName, intent);
        String intentPackageName = null;
        String intentClassName = null;
        int size = resolveInfoList.size();
        // The exact target is only set for a single match. With zero or several matches both names
        // stay null, and the last branch opens the app's own picker instead.
        if (size == 1) {
            intentPackageName = resolveInfoList.get(0).activityInfo.packageName;
            intentClassName = resolveInfoList.get(0).activityInfo.name;
            Log.d("TAG", "share to: " + intentPackageName + "/"
                    + intentClassName);
        }

        String itemPngFP = StickerManager.getInstance().getStickerPngFullPath(context,
                pack, index);
        String itemGifFP = StickerManager.getInstance().getStickerGifFullPath(context,
                pack, index);
        // intentPackageName and intentClassName are always set together, so the middle branch runs
        // exactly when there was one match outside the hard-coded package.
        if (intentPackageName != null
                && intentPackageName.equals("com.facebook.orca")) {
            shareGif(context, intent, itemGifFP);

        } else if (intentPackageName != null && intentClassName != null) {
            // if find an exact intent, open it!
            intent.setPackage(intentPackageName);
            sharePng(context, intent, itemPngFP);
        } else {
            // FLAG_ACTIVITY_NEW_TASK is needed because context may not be an Activity, and
            // starting an activity from a non-Activity context without it throws.
            Intent shareSelectedOption = new Intent(context, ShareStickerActivity.class);
            shareSelectedOption.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareSelectedOption.putExtra("extra_png", itemPngFP);
            shareSelectedOption.putExtra("extra_gif", itemGifFP);
            context.startActivity(shareSelectedOption);
        }
    }

    /**
     * Flags 0 adds no extra match rules. The filter compares packageName exactly by calling equals
     * on applicationName, so applicationName must not be null.
     */
    private static List<ResolveInfo> queryIntentActivities(Context context,
                                                           String applicationName, Intent intent) {
        List<ResolveInfo> resolveInfoList = context.getPackageManager()
                .queryIntentActivities(intent, 0);
        List<ResolveInfo> infoList = new ArrayList<>();
        for (ResolveInfo info : resolveInfoList) {
            if (applicationName.equals(info.activityInfo.packageName)) {
                infoList.add(info);
            }
        }
        return infoList;
    }

    public static void sharePng(Context context, Intent intent, String filePath) {
        // getUriForFile throws IllegalArgumentException when the file lies outside the paths
        // configured for this authority. The content URI is what lets another app read a file
        // private to this one.
        Uri item = FileProvider.getUriForFile(context, FILE_PROVIDER, new File(filePath));
        intent.setType("image/png").putExtra(
                Intent.EXTRA_STREAM, item);
        // The chooser carries FLAG_GRANT_READ_URI_PERMISSION so the picked app can open
        // EXTRA_STREAM. The intent from startShare may already be narrowed to one package by
        // setPackage.
        context.startActivity(
                Intent.createChooser(
                        intent,
                        context.getString(R.string.choose_application))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
    }

    public static void shareGif(Context context, Intent intent, String filePath) {
        Uri item = FileProvider.getUriForFile(context, FILE_PROVIDER, new File(filePath));
        intent.setType("image/gif").putExtra(
                Intent.EXTRA_STREAM, item);
        // The target package is fixed here, so the chooser only offers activities in that one
        // package whatever intent the caller passed.
        intent.setPackage("com.facebook.orca");
        context.startActivity(
                Intent.createChooser(
                        intent,
                        context.getString(R.string.choose_application))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
    }

    /**
     * Copies in 1 KB chunks until read returns -1 at end of stream; dst is overwritten if it
     * exists. Both streams are closed even when a read or write throws, and the exception goes to
     * the caller.
     */
    public static void copy(File src, File dst) throws IOException {
        try (InputStream in = new FileInputStream(src);
             OutputStream out = new FileOutputStream(dst)) {
            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        }
    }

    public static void cleanupFile(final File stickerFile) {
        // new Handler() binds to the calling thread's Looper, so this must be called on a thread
        // that has one, such as the main thread; the deletes run there after 60 000 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                stickerFile.delete();
                // File.delete removes a directory only when it is empty, so the parent folder
                // stays if other files are still in it.
                stickerFile.getParentFile().delete();
            }
        }, 60 * 1000); // 1 min
    }
}
