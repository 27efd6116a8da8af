/*
 * Downloads a GIF from a URL on a background thread, decodes it into a GifDrawable and puts it
 * into an ImageView, keeping the raw bytes in the view's tag. The static load method cancels any
 * earlier task for the same view and registers the new one in a shared task map, which the task
 * leaves again when it finishes. Bytes are cached per URL, so a repeat request decodes from memory
 * instead of the network. The view and listener are reached only through weak references, and the
 * listener hears success or failure only when the task wasn't cancelled.
 */
package com.dramerio.redrawkeyboard.inputmethod;

import android.os.AsyncTask;
import android.widget.ImageView;

import androidx.collection.LruCache;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.IdentityHashMap;
import java.util.Map;

import pl.droidsonroids.gif.GifDrawable;

public class AsyncLoadGif extends AsyncTask<String,Void,AsyncLoadGif.GifDrawableAndBytesPair> {

    public interface Listener {
        void onSuccess();
        void onFailure();
    }


    static class GifDrawableAndBytesPair {
        public GifDrawable drawable;
        public byte[] bytes;
    }

    /**
     * Keyed by reference identity and guarded by its own lock; each view has at most one
     * registered task, the latest one started by load.
     */
    private static final Map<ImageView,AsyncLoadGif> sRunningTasks = new IdentityHashMap<>();

    /**
     * LruCache counts one per entry by default, so this keeps raw bytes for at most 30 URLs and
     * drops the least recently used.
     */
    private static final LruCache<String,byte[]> sCache = new LruCache<>(30);

    /**
     * AsyncTask.execute requires the main thread. Replacing the map entry under the same lock
     * means an older finishing task can't remove the new entry, because onPostExecute removes only
     * its own.
     */
    public static void load(String url, ImageView imageView, Listener listener)  {

        if(imageView == null) return;
        synchronized (sRunningTasks) {
            AsyncLoadGif oldTask = sRunningTasks.get(imageView);
            if(oldTask != null) {
                oldTask.cancel(true);
            }
            AsyncLoadGif task = new AsyncLoadGif(imageView, listener);
            task.execute(url);
            sRunningTasks.put(imageView,task);
        }
    }

    public static void cancelTaskForImage(ImageView imageView ) {
        if(imageView == null) return;
        synchronized (sRunningTasks) {
            AsyncLoadGif task = sRunningTasks.get(imageView);
            if(task != null) {
                task.cancel(true);
                sRunningTasks.remove(imageView);
            }
        }
    }

    private final WeakReference<ImageView> mImageViewReference;
    private final WeakReference<Listener> mListenerReference;
    /**
     * Set in doInBackground and read in onPostExecute to choose between onSuccess and onFailure; a
     * cache hit also counts as success.
     */
    private boolean mDownloadSuccessful;

    private AsyncLoadGif(ImageView imageView, Listener listener) {
        mImageViewReference = new WeakReference<ImageView>(imageView);
        mListenerReference = new WeakReference<Listener>(listener);
    }

    @Override
    protected void onPreExecute() {
        mDownloadSuccessful = false;
    }

    @Override
    protected GifDrawableAndBytesPair doInBackground(String... params) {
        GifDrawableAndBytesPair res = new GifDrawableAndBytesPair();

        String url = params[0];
        // Cached bytes that no longer decode are evicted, so the download below replaces them.
        synchronized (sCache) {
            res.bytes = sCache.get(url);
            if(res.bytes != null) {
                try {
                    res.drawable = new GifDrawable(res.bytes);
                } catch (IOException e) {
                    sCache.remove(url);
                    res.drawable = null;
                    res.bytes = null;
                }
            }
        }

        if(res.drawable == null || res.bytes == null) {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4095];
                int read;
                // The read stops early once the task is cancelled.
                while ((read = connection.getInputStream().read(buffer)) != -1 && !isCancelled()) {
                    out.write(buffer, 0, read);
                }
                out.flush();
                res.bytes = out.toByteArray();
                res.drawable = new GifDrawable(res.bytes);
                // A cancelled task never caches, so bytes from a stopped read are not stored.
                if(!isCancelled()) {
                    synchronized (sCache) {
                        sCache.put(url,res.bytes);
                    }
                }

            } catch (IOException e) {
                res.bytes = null;
                res.drawable = null;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
        mDownloadSuccessful = res.drawable != null && res.bytes != null;
        return res;
    }

    @Override
    protected void onCancelled(GifDrawableAndBytesPair gifDrawableAndBytesPair) {
        mImageViewReference.clear();
        mListenerReference.clear();
        onPostExecute(new GifDrawableAndBytesPair());
    }

    @Override
    protected void onPostExecute(GifDrawableAndBytesPair gifDrawableAndBytesPair) {

        // AsyncTask calls onCancelled instead of onPostExecute for a cancelled task, so this
        // branch is reached only through onCancelled.
        if(isCancelled()){
            gifDrawableAndBytesPair.drawable = null;
            gifDrawableAndBytesPair.bytes = null;
        }

        ImageView imageView = mImageViewReference.get();
        if(imageView != null) {
            // On failure both fields are null, so the view is emptied and its tag cleared.
            imageView.setImageDrawable(gifDrawableAndBytesPair.drawable);
            // Keep the original bytes in the view's tag.
            imageView.setTag(gifDrawableAndBytesPair.bytes);
            synchronized (sRunningTasks) {
                if(sRunningTasks.get(imageView) == this) {
                    sRunningTasks.remove(imageView);
                }
            }
            if(!isCancelled()) {
                Listener listener = mListenerReference.get();
                if(listener != null) {
                    if (mDownloadSuccessful) {
                        listener.onSuccess();
                    } else {
                        listener.onFailure();
                    }
                }
            }
        }
    }
}
