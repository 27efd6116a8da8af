/*
 * Downloads short sound files into the app's private sounds folder, loads them into one SoundPool
 * and plays them by file name. downloadSounds starts DownloadTask, which fetches each URL in the
 * background and records each saved file name with addSound. It then calls InitializeSoundPool,
 * and its result becomes isPlaySound in onPostExecute. The samples map, keyed by file name, holds
 * each sample's load id, loaded flag and last stream id. Its own lock is shared by the load loop,
 * the load-complete listener and playSound.
 */
package com.dramerio.redrawkeyboard.utils;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.dramerio.redrawkeyboard.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SoundPoolManager {
    private static SoundPoolManager instance;
    /**
     * Keyed by the bare file name taken from sounds. The same name is the path under
     * filesDir/sounds when loading and the lookup key in playSound.
     */
    private final HashMap<String, SoundSampleEntity> samples = new HashMap<>();
    /**
     * File names to load; InitializeSoundPool throws while this is null or empty.
     */
    private List<String> sounds;
    private SoundPool soundPool;
    /**
     * Set once the sound pool has been initialized
     */
    private boolean isPlaySound;

    public synchronized static SoundPoolManager getInstance() {
        if (instance == null) {
            instance = new SoundPoolManager();
        }
        return instance;
    }

    public List<String> getSounds() {
        return sounds;
    }

    public void setSounds(List<String> sounds) {
        this.sounds = sounds;
    }

    /**
     * Duplicate names are kept here; they collapse into one samples key on initialization.
     */
    public void addSound(String file) {
        if (sounds == null) {
            sounds = new ArrayList<>();
        }
        sounds.add(file);
    }

    public void downloadSounds(Context context, List<String> urls) {
        // Runs on an AsyncTask and returns at once; the outcome only shows later through
        // isPlaySound.
        new DownloadTask(context).execute(urls.toArray(new String[urls.size()]));
    }

    /**
     * Throws when no sound names are set. Otherwise it replaces soundPool and starts an
     * asynchronous load for every entry of samples. It returns before loading ends, and
     * callback.onSuccess runs from the load-complete listener.
     */
    public void InitializeSoundPool(final Context context, final ISoundPoolLoaded callback) throws Exception {
        Log.d("downloader", "Initializing sound pool manager");

        if(sounds != null && sounds.size() != 0) {
            // a previous pool is released before it is replaced
            release();
            soundPool = makeSoundPool();
            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    // getEntity and maxSampleId lock samples, so a completion arriving while ids
                    // are still being stored waits until the load loop finishes.
                    SoundSampleEntity entity = getEntity(sampleId);
                    if (entity != null) {
                        entity.setLoaded(status == 0);
                    }

                    // Report success once the sample with the highest id has loaded
                    if (sampleId == maxSampleId()) {
                        callback.onSuccess();
                    }
                }
            });

            int size = sounds.size();

            synchronized (samples) {
                for (int i = 0; i < size; i++) {
                    // Entries are reset to id 0 and not loaded before loading. Entries left from
                    // an earlier call that are no longer in sounds are not removed, and the next
                    // loop loads them too.
                    samples.put(sounds.get(i), new SoundSampleEntity(0, false));
                }

                for (Map.Entry<String, SoundSampleEntity> entry : samples.entrySet()) {
                    String file = context.getFilesDir().getPath() + "/sounds/" + entry.getKey();
                    SoundSampleEntity entity = entry.getValue();
                    // The id returned by load is the one onLoadComplete later reports. The path is
                    // filesDir/sounds/<name>, the folder DownloadTask saves into. An id of 0 is
                    // never played by playSound.
                    entity.setSampleId(soundPool.load(file, 1));
                }
            }
        } else {
            throw new Exception("Sounds not set");
        }
    }

    /**
     * Scans all entries for the largest sample id, giving 0 when samples is empty; the listener
     * compares each finished id against it.
     */
    private int maxSampleId() {
        int result = 0;
        synchronized (samples) {
            for (Map.Entry<String, SoundSampleEntity> entry : samples.entrySet()) {
                SoundSampleEntity ent = entry.getValue();
                if (ent.getSampleId() > result) {
                    result = ent.getSampleId();
                }
            }
        }
        return result;
    }

    /**
     * Linear search by sample id; returns null when no entry holds that id.
     */
    private SoundSampleEntity getEntity(int id) {
        synchronized (samples) {
            for (Map.Entry<String, SoundSampleEntity> entry : samples.entrySet()) {
                SoundSampleEntity ent = entry.getValue();
                if (ent.getSampleId() == id) {
                    return ent;
                }
            }
        }
        return null;
    }

    public boolean isPlaySound() {
        return isPlaySound;
    }

    public void setPlaySound(boolean playSound) {
        this.isPlaySound = playSound;
    }

    /**
     * Holds the samples lock, so a call waits while InitializeSoundPool is still storing ids.
     */
    public void playSound(Context context, String sound) {
        synchronized (samples) {
            if (isPlaySound()) {
                SoundSampleEntity entity = samples.get(sound);

                // No entry exists for a name that was never added to sounds before initialization.
                if(entity == null) {
                    Toast.makeText(context, context.getString(R.string.sound_manager_not_loaded), Toast.LENGTH_LONG).show();
                    return;
                }

                // An entry with id 0, or with a failed or unfinished load, is skipped without a
                // message. Loop 0 plays once and rate 1.0 is normal speed. The returned stream id
                // is kept so stop can halt it.
                if (entity.getSampleId() > 0 && entity.isLoaded()) {
                    entity.setStreamId(soundPool.play(entity.getSampleId(), 0.99f, 0.99f, 1, 0, 1.0f));
                }
            } else {
                Toast.makeText(context, context.getString(R.string.sound_manager_loading), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Leaves samples and isPlaySound unchanged.
     */
    public void release() {
        if (soundPool != null) {
            soundPool.release();
        }
    }

    public void stop() {
        if (soundPool != null) {
            // Uses each sample's most recent stream id only; earlier streams of the same sample
            // are not tracked.
            for (Map.Entry<String, SoundSampleEntity> entry : samples.entrySet()) {
                SoundSampleEntity ent = entry.getValue();
                soundPool.stop(ent.getStreamId());
            }
        }
    }

    @SuppressWarnings("deprecation")
    private SoundPool makeSoundPool() {
        // SoundPool.Builder and AudioAttributes need API 21 (Lollipop), so older devices use the
        // deprecated constructor. Both paths allow one stream at a time.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return new SoundPool(1, AudioManager.STREAM_MUSIC, 100);
        } else {
            // Sonification usage and content type mark the sounds as short interface feedback.
            AudioAttributes attributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();

            return new SoundPool.Builder()
                    .setMaxStreams(1)
                    .setAudioAttributes(attributes).build();
        }
    }

    /**
     * Mutable state for one named sound: sampleId is 0 until load returns, and streamId is the
     * last value from play.
     */
    private class SoundSampleEntity {
        private int sampleId;
        private int streamId;
        private boolean isLoaded;

        public SoundSampleEntity(int sampleId, boolean isLoaded) {
            this.isLoaded = isLoaded;
            this.sampleId = sampleId;
        }

        public int getSampleId() {
            return sampleId;
        }

        public void setSampleId(int sampleId) {
            this.sampleId = sampleId;
        }

        public int getStreamId() {
            return streamId;
        }

        public void setStreamId(int streamId) {
            this.streamId = streamId;
        }

        public boolean isLoaded() {
            return isLoaded;
        }

        public void setLoaded(boolean loaded) {
            isLoaded = loaded;
        }
    }

    /**
     * Holds the context in a WeakReference so the running task does not keep it alive. If the
     * context has been collected, downloadFile returns null for every URL.
     */
    private static class DownloadTask extends AsyncTask<String, String, Boolean> {
        private WeakReference<Context> context;

        public DownloadTask(Context context) {
            this.context = new WeakReference<>(context);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            int count = params.length;

            // Failed URLs are only logged; the names that did succeed still go on to
            // initialization.
            for (int i = 0; i < count; i++) {
                String fileName = downloadFile(params[i]);
                if (fileName != null) {
                    Log.d("downloader", fileName + "");
                    SoundPoolManager.getInstance().addSound(fileName);
                } else {
                    Log.d("downloader", "Can't download this " + params[i]);
                }
            }

            try {
                // Runs on the background thread right after downloading. It throws when sounds is
                // still empty, and that becomes a false result.
                SoundPoolManager.getInstance().InitializeSoundPool(context.get(), new ISoundPoolLoaded() {
                    @Override
                    public void onSuccess() {
                        Log.d("Manager", "Successfully initialized sound pool");
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

            return true;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // Runs on the main thread; when initialization threw, playSound keeps showing the
            // loading message.
            SoundPoolManager.getInstance().setPlaySound(aBoolean);
        }

        /**
         * Returns the saved file name or null. A non-empty file already in the sounds folder is
         * reused without network access. Otherwise the empty file made by getTempFile is filled
         * from the HTTP response.
         */
        private String downloadFile(String url) {
            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;
            File tempFile = null;
            try {
                if (context.get() != null) {
                    tempFile = getTempFile(context.get(), url);
                }

                if (tempFile == null) {
                    return null;
                }

                if (!isFileEmpty(tempFile)) {
                    Log.d("downloader", "Already downloaded file");
                    return tempFile.getName();
                } else {
                    Log.d("downloader", "File is empty");
                }

                URL downloadUrl = new URL(url);
                connection = (HttpURLConnection) downloadUrl.openConnection();
                connection.connect();
                // expect HTTP 200 OK, so we don't mistakenly save error report instead of the file
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    // The empty placeholder file stays, so a later run tries this URL again.
                    return null;
                }

                // Get file length
                connection.getContentLength();
                // download the file
                input = connection.getInputStream();
                output = new FileOutputStream(tempFile);

                byte data[] = new byte[4096];
                int count;
                while ((count = input.read(data)) != -1) {
                    // allow cancelling with back button
                    if (isCancelled()) {
                        input.close();
                        // a partial file would later count as downloaded
                        tempFile.delete();
                        return null;
                    }
                    output.write(data, 0, count);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // tempFile is null here only if the failure came before getTempFile returned.
                if (tempFile != null) {
                    tempFile.delete();
                }
                return null;
            } finally {
                try {
                    if (output != null) {
                        output.close();
                    }
                    if (input != null) {
                        input.close();
                    }
                } catch (IOException ignored) {
                }

                if (connection != null) {
                    connection.disconnect();
                }
            }
            // Reached only after a full HTTP 200 body was written; the returned name is the key
            // InitializeSoundPool loads from the sounds folder.
            return tempFile.getName();
        }

        /**
         * Creates filesDir/sounds and an empty file named after the last path segment of url. For
         * example, a URL ending in /fx/click.ogg gives sounds/click.ogg. Returns null if either
         * cannot be created or the URL yields no name.
         */
        private File getTempFile(Context context, String url) {
            File outputDir = new File(context.getFilesDir().getPath() + "/sounds");

            if (!outputDir.exists()) {
                if(!outputDir.mkdirs()) {
                    return null;
                }
            }

            String fileName = StringUtils.getFileName(url);
            if (fileName == null) {
                return null;
            }

            File outputFile = new File(outputDir, fileName);

            if (!outputFile.exists()) {
                try {
                    if (!outputFile.createNewFile()) {
                        return null;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
            }

            return outputFile;
        }

        private boolean isFileEmpty(File file) {
            // A missing path, a directory or a zero-length file all count as empty and trigger a
            // download.
            return !file.isFile() || file.length() == 0;
        }
    }
}
