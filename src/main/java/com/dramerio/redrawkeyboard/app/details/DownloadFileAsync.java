/*
 * Runs one pack install as an AsyncTask. onPreExecute registers the task in sRunning, and
 * doInBackground downloads the zip next to the target directory and unpacks it. onPostExecute
 * unregisters it, calls onInstalled() on success and reports to the attached activity. Background
 * failures surface only as a false result, and the temporary zip is always deleted. Subclasses
 * give the directory name and the install step, and look up running tasks by that name.
 */
package com.dramerio.redrawkeyboard.app.details;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.dramerio.redrawkeyboard.app.main.store.main.StoreItemInfo;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Downloads a store item's pack (a zip at item.path) and unpacks it into its own directory,
 * filesDir/&lt;getPackDirectory()&gt;/&lt;item id&gt;, then installs it. Running downloads are kept
 * by item, so a details screen opened again finds the one in progress. Progress and the result go
 * to the details screen the download is attached to.
 */
public abstract class DownloadFileAsync extends AsyncTask<Void, Integer, Boolean> {
    private static final String TAG = "DownloadFileAsync";
    /**
     * Keyed by "directory/id", such as "themes/42". Written only in the main-thread callbacks
     * onPreExecute, onPostExecute and onCancelled.
     */
    private static final Map<String, DownloadFileAsync> sRunning = new HashMap<>();

    protected final StoreItemInfo mItem;
    protected final File mTargetDir;
    /**
     * May be null or another activity; only a DetailsActivity receives progress and results.
     */
    private Activity mActivity;

    protected DownloadFileAsync(Activity activity, StoreItemInfo item) {
        mActivity = activity;
        mItem = item;
        // The constructor needs a non-null activity for its files directory.
        mTargetDir = new File(activity.getFilesDir(), getPackDirectory() + "/" + item.id);
    }

    /** "themes" or "stickers": the directory under filesDir the loader scans. */
    protected abstract String getPackDirectory();

    /** Runs on the main thread once the pack is unpacked: rescans and applies it. */
    protected abstract void onInstalled();

    protected static DownloadFileAsync getRunning(String packDirectory, StoreItemInfo item) {
        return sRunning.get(packDirectory + "/" + item.id);
    }

    void setActivity(Activity activity) {
        mActivity = activity;
    }

    @Override
    protected void onPreExecute() {
        sRunning.put(getPackDirectory() + "/" + mItem.id, this);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // The zip sits beside the target, so filesDir/themes/42 downloads to
        // filesDir/themes/42.zip. The finally block deletes it whether the install worked or not.
        File zip = new File(mTargetDir.getParentFile(), mItem.id + ".zip");
        try {
            download(zip);
            unzip(zip);
            return true;
        } catch (IOException e) {
            Log.w(TAG, "download of " + mItem.path + " failed", e);
            // Clears any half-written pack so the loader never sees a partial directory.
            deleteRecursively(mTargetDir);
            return false;
        } finally {
            zip.delete();
        }
    }

    private void download(File zip) throws IOException {
        zip.getParentFile().mkdirs();
        URLConnection connection = new URL(mItem.path).openConnection();
        // Returns -1 when the server sends no length; no progress is then published.
        int length = connection.getContentLength();
        try (InputStream in = new BufferedInputStream(connection.getInputStream());
             OutputStream out = new FileOutputStream(zip)) {
            byte[] buffer = new byte[8192];
            long total = 0;
            int read;
            while ((read = in.read(buffer)) != -1) {
                // Cancelling ends the copy through the IOException path, which also removes the
                // target directory. AsyncTask then calls onCancelled instead of onPostExecute.
                if (isCancelled()) {
                    throw new IOException("cancelled");
                }
                out.write(buffer, 0, read);
                total += read;
                if (length > 0) {
                    // total is a long, so total * 100 cannot overflow; 4096 of 16384 bytes gives
                    // 25.
                    publishProgress((int) (total * 100 / length));
                }
            }
        }
    }

    /** Unpacks into a fresh target directory; entries that would leave it are refused. */
    private void unzip(File zip) throws IOException {
        // Removes any earlier copy so files dropped from a new pack do not linger.
        deleteRecursively(mTargetDir);
        mTargetDir.mkdirs();
        // The trailing separator stops a sibling such as themes/420 from passing the prefix test
        // for themes/42.
        String root = mTargetDir.getCanonicalPath() + File.separator;
        try (ZipInputStream in = new ZipInputStream(new java.io.FileInputStream(zip))) {
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            while ((entry = in.getNextEntry()) != null) {
                File file = new File(mTargetDir, entry.getName());
                // An entry whose name resolves outside the target, such as ../other, stops the
                // unpack and fails the install.
                if (!file.getCanonicalPath().startsWith(root)) {
                    throw new IOException("bad zip entry " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    int read;
                    // ZipInputStream returns -1 at the end of the current entry, so this loop
                    // copies exactly one file.
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                }
            }
        }
        // A pack without description.json at its top level counts as failed, and the failure path
        // removes what was unpacked.
        if (!new File(mTargetDir, "description.json").exists()) {
            throw new IOException("no description.json in " + mItem.path);
        }
    }

    private static void deleteRecursively(File file) {
        // listFiles() gives null for plain files or missing paths, so those are just deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // Delivered only while a DetailsActivity is attached.
        if (mActivity instanceof DetailsActivity) {
            ((DetailsActivity) mActivity).onDownloadProgress(values[0]);
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        // Unregistered before the callbacks, so the screen sees no running downloader when it
        // redraws.
        sRunning.remove(getPackDirectory() + "/" + mItem.id);
        if (success) {
            // Installs before telling the screen, so the pack is applied by the time the installed
            // state shows.
            onInstalled();
        }
        if (mActivity instanceof DetailsActivity) {
            ((DetailsActivity) mActivity).onDownloadFinished(success);
        }
    }

    @Override
    protected void onCancelled(Boolean result) {
        // A cancelled task skips onPostExecute, so it must unregister here.
        sRunning.remove(getPackDirectory() + "/" + mItem.id);
    }
}
