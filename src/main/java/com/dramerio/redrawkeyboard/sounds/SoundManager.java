/*
 * Tracks the keyboard's current sound and the list of installed sounds, as a singleton whose
 * current sound is restored from RedrawPreferences when it is created. selectSound accepts a sound
 * only if it is the default or its file exists. On acceptance it notifies listeners with the
 * previous sound id, then saves the new name and id to preferences. The installed list is built on
 * first request and rebuilt after invalidateSoundsList or refreshSoundsList. It starts with the
 * default sound, followed by whatever scanDownloadsDir returns from the app's sound directory.
 */
package com.dramerio.redrawkeyboard.sounds;

import android.content.Context;

import com.dramerio.redrawkeyboard.RedrawPreferences;

import io.explod.android.collections.weak.WeakArrayList;
import io.explod.android.collections.weak.WeakList;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SoundManager {

    /**
     * Subdirectory of the app's internal files directory that is scanned for downloaded sounds.
     */
    public static final String SOUNDS_DATA_DIR = "sound";

    public interface Listener {
        /**
         * prevSoundId is the id saved in preferences before this change, which is the idx given to
         * the previous selectSound.
         */
        void onSoundChanged(SoundDescription currentSound, int prevSoundId);
    }
    private final WeakList<Listener> mListeners = new WeakArrayList<>();

    private final Context mContext;
    private SoundDescription mCurrentSoundDescription;

    private List<SoundDescription> mInstalledSounds;

    private static SoundManager sInstance;
    /**
     * Must run once, and a second call throws. The constructor reads preferences, so
     * RedrawPreferences must be initialized first.
     */
    public static void initialize(Context context) {
        if (sInstance != null) {
            throw new IllegalStateException();
        }
        sInstance = new SoundManager(context);
    }

    public static SoundManager getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException();
        }
        return sInstance;
    }

    private SoundManager(Context context) {
        mContext = context.getApplicationContext();
        mCurrentSoundDescription = new SoundDescription(RedrawPreferences.getInstance().getCurrentSoundName());
    }

    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    public void removeListener(Listener listener) {
        mListeners.remove(listener);
    }


    /**
     * Skips registration when the listener is already present, so it does not get each
     * onSoundChanged twice.
     */
    public void addListenerIfNotExists(Listener listener) {
        if(!mListeners.getItems().contains(listener)) {
            addListener(listener);
        }
    }

    public SoundDescription getCurrentSound() {
        return mCurrentSoundDescription;
    }

    /**
     * The list is cached until invalidateSoundsList clears it.
     */
    public List<SoundDescription> getInstalledSoundsList() {
        if(mInstalledSounds == null) {
            mInstalledSounds = scanInstalledSounds();
        }
        return mInstalledSounds;
    }

    public void invalidateSoundsList() {
        mInstalledSounds = null;
    }

    /**
     * Rebuilds the list right away instead of waiting for the next request.
     */
    public void refreshSoundsList() {
        invalidateSoundsList();
        getInstalledSoundsList();
    }

    /**
     * Listeners run before preferences are updated, so inside onSoundChanged the stored id is
     * still the old one while getCurrentSound already returns the new sound. Returns false and
     * changes nothing when a non-default sound's file is missing.
     */
    public boolean selectSound(SoundDescription description, int idx) {
        if(description.isDefault() || new File(description.getPath()).exists()) {
            mCurrentSoundDescription = description;
            int oldSoundId = RedrawPreferences.getInstance().getCurrentSoundById();

            for (Listener listener : mListeners) {
                listener.onSoundChanged(mCurrentSoundDescription, oldSoundId);
            }
            RedrawPreferences.getInstance().setCurrentSoundName(mCurrentSoundDescription);
            RedrawPreferences.getInstance().setCurrentSoundById(idx);
            return true;
        }
        return false;
    }

    public boolean selectSound(File file, int idx) {
        final SoundDescription description = new SoundDescription(file.getPath());
        return selectSound(description, idx);
    }

    private List<SoundDescription> scanInstalledSounds() {
        final List<SoundDescription> sounds = new ArrayList<>();
        sounds.add(SoundDescription.DEFAULT);

        sounds.addAll(scanDownloadsDir());
        return sounds;
    }

    private List<SoundDescription> scanDownloadsDir() {
        final ArrayList<SoundDescription> sounds = new ArrayList<>();
        final File downloadDir = getDownloadsPath();
        // listFiles returns null when the directory does not exist or cannot be read, for example
        // before any sound has been downloaded.
        final File files[] = downloadDir.listFiles();
        if(files != null){
            for(File each : files){
                // TODO: Implement file structure and check.
            }
        }
        return sounds;
    }

    private File getDownloadsPath() {
        return new File(mContext.getFilesDir(), SOUNDS_DATA_DIR);
    }

}
