/*
 * Holds the keyboard's current font in a singleton: a FontDescription, the Typeface built from it,
 * and the current and previous selection ids, which are announced to weakly held Listeners. The
 * constructor restores the saved font name from RedrawPreferences and builds its typeface in a
 * background AsyncTask. selectFont builds a typeface synchronously; on success it stores the
 * typeface, saves the name and id, and notifies listeners. Typefaces are loaded from files in the
 * app's private font directory unless the description is the default. The installed-font list is
 * built lazily and cached until it is invalidated.
 */
package com.dramerio.redrawkeyboard.fonts;

import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;

import com.dramerio.redrawkeyboard.RedrawPreferences;

import io.explod.android.collections.weak.WeakArrayList;
import io.explod.android.collections.weak.WeakList;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FontManager {
    public static final String FONTS_DATA_DIR = "font";

    private static FontManager sInstance;

    /**
     * This is single-use. The constructor calls RedrawPreferences.getInstance(), so preferences
     * must be available before this call.
     */
    public static void initialize(Context context) {
        if (sInstance != null) {
            throw new IllegalStateException();
        }
        sInstance = new FontManager(context);
    }

    public static FontManager getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException();
        }
        return sInstance;
    }

    private final WeakList<Listener> mListeners = new WeakArrayList<>();
    private final Context mContext;
    private FontDescription mCurrentFontDescription;
    /**
     * The field starts as Typeface.DEFAULT so callers get a usable face before the startup task
     * finishes.
     */
    private Typeface mCurrentTypeface = Typeface.DEFAULT;
    private List<FontDescription> mInstalledFonts;

    /**
     * selectFont sets these two together, and the startup task reports whatever values they hold
     * when it finishes.
     */
    private int currentFontId;
    private int prevFontId;

    /**
     * The saved font loads asynchronously. Its callback reports forced=true with currentFontId and
     * prevFontId still 0, and is dropped when selectFont ran first.
     */
    private FontManager(Context context) {
        mContext = context.getApplicationContext();
        mCurrentFontDescription = new FontDescription(
                RedrawPreferences.getInstance().getCurrentFontName());


        new CreateTypefaceTask(mCurrentFontDescription, true).execute();
    }

    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    public void removeListener(Listener listener) {
        mListeners.remove(listener);
    }

    /**
     * The check runs against the getItems snapshot, so a listener already present is not notified
     * twice for one change.
     */
    public void addListenerIfNotExists(Listener listener) {
        if (!mListeners.getItems().contains(listener)) {
            addListener(listener);
        }
    }

    public FontDescription getCurrentFontDescription() {
        return mCurrentFontDescription;
    }

    public Typeface getCurrentTypeface() {
        return mCurrentTypeface;
    }

    /**
     * The scan result is cached, and the same list object is returned until invalidateFontsList or
     * refreshFontsList clears it.
     */
    public List<FontDescription> getInstalledFontsList() {
        if (mInstalledFonts == null) {
            mInstalledFonts = scanInstalledFonts();
        }
        return mInstalledFonts;
    }

    public void invalidateFontsList() {
        mInstalledFonts = null;
    }

    /**
     * The rescan happens now instead of waiting for the next getInstalledFontsList call.
     */
    public void refreshFontsList() {
        invalidateFontsList();
        getInstalledFontsList();
    }

    public void selectFont(FontDescription descr, int id) {
        selectFont(descr, true, id);
    }


    /**
     * The typeface is built on the calling thread. If createFromFile throws, for example on a
     * missing file, nothing changes and no listener is called. On success the previous id is read
     * before the new id is stored, and the id is written only after listeners run. For example,
     * with stored id 3, selectFont(descr, 7) notifies with (forced, 7, 3) and then stores 7.
     */
    public void selectFont(FontDescription descr, boolean forced, int id) {
        boolean success = true;
        Typeface newTypeface = null;
        if (descr.isDefault()) {
            newTypeface = Typeface.DEFAULT;
        } else {
            final File file = new File(getDownloadsPath(), descr.getFileName());
            try {
                newTypeface = Typeface.createFromFile(file);
            } catch (Throwable ignored) {
                success = false;
            }
        }
        if (success) {
            mCurrentFontDescription = descr;
            mCurrentTypeface = newTypeface;

            prevFontId = RedrawPreferences.getInstance().getCurrentFontById();
            currentFontId = id;

            RedrawPreferences.getInstance().setCurrentFontName(mCurrentFontDescription);
            for (Listener listener : mListeners) {
                listener.onKeyboardTypefaceChanged(forced, currentFontId, prevFontId);
            }

            RedrawPreferences.getInstance().setCurrentFontById(id);
        }
    }

    /**
     * Only the file name is kept, because selectFont looks the name up in the font directory. The
     * file must therefore sit there, not just at the given path.
     */
    public void selectFont(File file, int id) {
        final FontDescription descr = new FontDescription((file.getName()));
        selectFont(descr, true, id);
    }

    /**
     * Does the same typeface creation as selectFont off the main thread, for the startup font. It
     * writes no preferences and changes no ids.
     */
    private class CreateTypefaceTask extends AsyncTask<Void, Void, Boolean> {
        private final FontDescription mFontDescription;
        private boolean mForceRefresh;
        private Typeface mTypeface;

        public CreateTypefaceTask(FontDescription fontDescription, boolean forceRefresh) {
            mFontDescription = fontDescription;
            mForceRefresh = forceRefresh;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            if (isCancelled()) {
                return false;
            }

            boolean success = true;

            mTypeface = null;


            if (mFontDescription.isDefault()) {
                mTypeface = Typeface.DEFAULT;
            } else {
                final File file = new File(getDownloadsPath(), mFontDescription.getFileName());

                try {
                    mTypeface = Typeface.createFromFile(file);
                } catch (Throwable e) {
                    success = false;
                }
            }
            return success;
        }

        /**
         * Runs on the main thread. It replaces only the typeface, not mCurrentFontDescription, and
         * only while this task's font is still the current one.
         */
        @Override
        protected void onPostExecute(Boolean success) {
            // The check compares references, so even a successful selectFont of a description with
            // the same name counts as a change and discards this result.
            if (success && !isCancelled() && mFontDescription == mCurrentFontDescription) {
                mCurrentTypeface = mTypeface;


                for (Listener l : mListeners) {
                    l.onKeyboardTypefaceChanged(mForceRefresh,
                            currentFontId,
                            prevFontId);
                }
            }
        }
    }

    public interface Listener {
        void onKeyboardTypefaceChanged(boolean forced,
                                       int currentFontId,
                                       int prevFontId);
    }

    /**
     * The default font always comes first, ahead of the scanned entries.
     */
    private List<FontDescription> scanInstalledFonts() {
        final List<FontDescription> fonts = new ArrayList<>();
        fonts.add(FontDescription.DEFAULT);
        fonts.addAll(scanDownloadsDir());
        return fonts;
    }

    private List<FontDescription> scanDownloadsDir() {
        final List<FontDescription> fonts = new ArrayList<>();

        final File downloadsPath = getDownloadsPath();
        final File[] files = downloadsPath.listFiles();
        if (files != null) {
            for (File file : files) {
            }
        }
        return fonts;
    }


    /**
     * The path lies under the app's internal files directory and is not created here. When the
     * directory is absent, listFiles returns null, which scanDownloadsDir treats as no files.
     */
    private File getDownloadsPath() {
        return new File(mContext.getFilesDir(), FONTS_DATA_DIR);
    }
}
