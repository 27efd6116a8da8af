/*
 * Downloads a store item's file from its URL into the app's private files folder and then applies
 * it as the keyboard font or sound. Both static entry points build the target as
 * filesDir/type/last-path-segment. If that file is missing they create its folder and start this
 * background task; if it exists they apply it at once. The task copies the URL stream into the
 * file off the main thread, and onPostExecute applies the result on the main thread. The parent
 * folder's name, which equals the item's type, decides whether the font or sound manager gets the
 * file.
 */
package com.dramerio.redrawkeyboard.app.main.store.personalize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreItemInfo;
import com.dramerio.redrawkeyboard.app.wallpaper.WallpaperActivity;
import com.dramerio.redrawkeyboard.fonts.FontManager;
import com.dramerio.redrawkeyboard.sounds.SoundManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class PersonalizeDownloader extends AsyncTask<Void, Void, Void> {

    public static final String TAG = "com.dramerio.redrawkeyboard.app.main.store.personalize.PersonalizeDownloader";
    private StoreItemInfo mItem;
    /**
     * Download target; its parent folder name later selects font or sound handling, so it must sit
     * directly inside the type folder.
     */
    private File mFile;
    private Context mContext;
    /**
     * Only controls whether onPostExecute shows a success toast; checkAndDownload always passes
     * true.
     */
    boolean mForceRefresh;

    public PersonalizeDownloader(Context context, StoreItemInfo item, File deploy, boolean forceRefresh)
    {
        super();

        mContext = context;
        mItem = item;
        mFile = deploy;
        mForceRefresh = forceRefresh;
    }

    /**
     * Does nothing when the item or its path is null. Example: a path ending in a/b/x.ttf with
     * type "font" splits on "/" to the last element "x.ttf", giving filesDir/font/x.ttf.
     */
    public static void checkAndDownload(Activity context, StoreItemInfo item)
    {
        if(item!=null && item.path != null) {
            String[] split = item.path.split("/");
            String filename = split[split.length - 1];

            File file = new File(context.getFilesDir() + "/"+item.type+"/" + filename);
            if (!file.exists()) {
                File directory = file.getParentFile();
                if (!directory.exists()) {
                    file.getParentFile().mkdirs();
                }
                new PersonalizeDownloader(context, item, file, true).execute();
            } else {
                if("font".equals(file.getParentFile().getName())) {
                    FontManager.getInstance().selectFont(file, item.id);
                } else if("sound".equals(file.getParentFile().getName())) {
                    SoundManager.getInstance().selectSound(file, item.id);
                } else if("wallpaper".equals(file.getParentFile().getName())) {
                    Intent intent = new Intent(context, WallpaperActivity.class);
                    intent.putExtra("wallpaper_item_extra", item);
                    context.startActivity(intent);
                }
            }
        }
    }

    /**
     * Same path rule as checkAndDownload, but without its null checks, so a null item or path
     * throws here. The caller chooses forceRefresh, and an existing wallpaper file is left
     * untouched.
     */
    public static void downloadItem(Context context, StoreItemInfo item, boolean forceRefresh)
    {
        String[] split = item.path.split("/");
        String filename = split[split.length - 1];
        File dest = new File(context.getFilesDir() + "/"+item.type+"/" + filename);
        if(!dest.exists()) {
            File directory = dest.getParentFile();
            if (!directory.exists()) {
                dest.getParentFile().mkdirs();
            }

            new PersonalizeDownloader(context, item, dest, forceRefresh).execute();
        } else {
            if("font".equals(dest.getParentFile().getName())) {
                FontManager.getInstance().selectFont(dest, item.id);
            } else if("sound".equals(dest.getParentFile().getName())) {
                SoundManager.getInstance().selectSound(dest, item.id);
            }
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        // A malformed URL returns before any stream is opened, so no file is created and
        // onPostExecute exits early.
        URL url = null;
        try {
            url = new URL (mItem.path);
        } catch (MalformedURLException e) {
            Log.w(TAG, "download archive error", e);
            return null;
        }

        InputStream is = null;
        OutputStream os = null;
        try {
            is = new BufferedInputStream(url.openStream());
            // Opening the output stream creates or truncates the file, so from here on mFile
            // exists even if no bytes arrive.
            os = new FileOutputStream(mFile);

            byte[] buf = new byte[1024];
            int size = 0, total=0;

            // read returns -1 only at end of stream; a zero-length read is skipped by the size
            // check below.
            while ((size = is.read(buf, 0, buf.length)) != -1) {
                if(isCancelled()) {
                    // cancelled: close the streams without the final flush
                    return null;
                }
                Log.d("TAG","size: 1024 is "+size);
                total+=size;
                Log.d("TAG","total is "+total);
                if (size > 0) {
                    os.write(buf, 0, size);
                    os.flush();
                }
            }
            Log.d("TAG", "total is final "+total);
            os.flush();
        } catch (IOException e) {
            Log.w(TAG, "download archive error", e);
            // A partial file would pass for a finished download on the next tap.
            mFile.delete();
        } finally {
            // Output is closed before input; a close failure is only logged and does not turn a
            // finished download into a failure.
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    Log.w(TAG, "output close error", e);
                }
            }

            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    Log.w(TAG, "input close error", e);
                }
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // No file means the download failed; nothing is selected and no success is shown.
        if (!mFile.exists()) {
            return;
        }
        // Any other folder name, such as wallpaper, falls through with nothing selected and no
        // toast.
        if("font".equals(mFile.getParentFile().getName())) {
            FontManager.getInstance().refreshFontsList();
            FontManager.getInstance().selectFont(mFile, mItem.id);
            if (mForceRefresh) {
                Toast.makeText(mContext, R.string.personalize_font_applied_successfully, Toast.LENGTH_LONG).show();
            }
        } else if("sound".equals(mFile.getParentFile().getName())) {
            SoundManager.getInstance().refreshSoundsList();
            SoundManager.getInstance().selectSound(mFile, mItem.id);
            if (mForceRefresh) {
                Toast.makeText(mContext, R.string.personalize_sound_applied_successfully, Toast.LENGTH_LONG).show();
            }
        }
    }
}
