/*
 * Loads the emoji category lists from the bundled content/emoticon.json asset and keeps a
 * recent-emoji list in shared preferences. The single instance, made on the first getInstance,
 * reads the asset on the calling thread and takes the category count from the top-level JSON array
 * at once. A thread-pool task then fills the categories, and its result is applied on the main
 * thread. Callers needing the categories queue work with runWhenCategoriesLoaded, since lookups
 * find an empty set until then. addRecent moves an emoji to the front of a capped list and tells
 * the registered listener.
 */
package com.android.inputmethod.keyboard.emoji;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.util.SparseArray;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.android.inputmethod.keyboard.emoji.tasks.FillEmojiCategoriesTask;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class EmoticonLoader {
    public static final int RECENT_CAT = -1;
    public static final double MIN_SIZE = 8.f;

    private static final String TAG = EmoticonLoader.class.getSimpleName();
    /**
     * Cap on stored recents; addRecent never lets the list grow past this many entries.
     */
    private static final int MAX_RECENT = 50;
    private static final String PREF_RECENT = "recent";
    /**
     * Recents live in the prefs file PREFS_EMOTICONS under the key PREFS_EMOJI_ joined with
     * recent.
     */
    private static final String PREFS_EMOTICONS = "PREFS_EMOTICONS", PREFS_EMOJI_BASE = "PREFS_EMOJI_";

    private static EmoticonLoader sInstance;

    private int categoriesCount;
    private Context mContext;
    private SparseArray<List<String>> categories = new SparseArray<>();
    private AddedRecentListener mRecentListener;
    // Run once the categories are filled in; null from then on.
    private List<Runnable> mOnCategoriesLoaded = new ArrayList<>();

    public interface AddedRecentListener {
        void notifyRecent();
    }

    private EmoticonLoader(Context context) {
        mContext = context;
        generate();
    }

    /**
     * Created lazily on the first call; the context passed then is the one kept, and contexts from
     * later calls are ignored.
     */
    public static EmoticonLoader getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new EmoticonLoader(context);
        }

        return sInstance;
    }

    public void generate() {
        // read in the json
        long start = System.currentTimeMillis();
        String json;
        try {
            InputStream is = mContext.getAssets().open("content/emoticon.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            // On a read failure no task starts, so the categories stay empty and categoriesCount
            // keeps its earlier value.
            return;
        }

        Log.d(TAG, ".generate() reading json from input stream took: " + (System.currentTimeMillis() - start) + " ms.");

        // add to the categories and how many to expect
        try {
            // The count is taken here, before the task runs, so getNumberCategories is right at
            // once although the lists arrive later; a parse error leaves it unchanged.
            categoriesCount = new JSONArray(json).length();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        FillEmojiCategoriesTask task = new FillEmojiCategoriesTask(json) {
            @Override
            protected void onPostExecute(SparseArray<List<String>> list) {
                super.onPostExecute(list);

                Log.d(TAG, ".onPostExecute() is service running: " + isServiceRunning());
                // Runs on the main thread after the background fill; the queued runnables run
                // here, and nulling the queue makes later runWhenCategoriesLoaded calls run at
                // once.
                categories = list;
                for (Runnable runnable : mOnCategoriesLoaded) {
                    runnable.run();
                }
                mOnCategoriesLoaded = null;
            }
        };
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private boolean isServiceRunning() {
        InputMethodManager imeManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imeManager == null) return false;

        List<InputMethodInfo> list = imeManager.getEnabledInputMethodList();
        for (InputMethodInfo info: list) {
            // Matches a substring of the service name among the enabled input methods; the result
            // only feeds the log line in onPostExecute.
            if (info.getServiceName().contains(".inputmethod.RedrawInputMethodService")) {
                return true;
            }
        }

        return false;
    }

    /**
     * Limited to the number of categories generated at this time {@link #generate()}
     * @return the number of categories initially generated.
     */
    public int getNumberCategories() {
        Log.d(TAG, ".getNumberCategories()");
        return categoriesCount;
    }

    public List<String> getEmojiForCategory(int category) {
        Log.d(TAG, ".getEmojiForCategory() cat: " + category);
        if (category == RECENT_CAT) {
            return getRecent();
        } else if (category >= categories.size() || category < 0) {
            // Out-of-range indexes fall back to the last category; before the categories load the
            // size is 0, the lookup key is -1 and SparseArray returns null.
            return categories.get(categories.size() - 1);
        }

        return categories.get(category);
    }

    public List<String> getRecent() {
        if (mContext == null) return null;

        SharedPreferences prefs = mContext.getSharedPreferences(PREFS_EMOTICONS, Context.MODE_PRIVATE);

        JSONArray recent = null;
        try {
            // A missing key reads as an empty array and gives an empty list, while stored text
            // that does not parse makes the method return null.
            recent = new JSONArray(prefs.getString(PREFS_EMOJI_BASE + PREF_RECENT, "[]"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (recent == null) return null;

        List<String> list = new ArrayList<>(recent.length());
        for (int i = 0; i < recent.length(); ++i) {
            try {
                list.add(recent.getString(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return list;
    }

    public void addRecent(String emoji) {
        Log.d(TAG, ".addRecent() emoji: " + emoji);
        if (emoji == null || mContext == null) return;

        SharedPreferences prefs = mContext.getSharedPreferences(PREFS_EMOTICONS, Context.MODE_PRIVATE);

        String recent = prefs.getString(PREFS_EMOJI_BASE + PREF_RECENT, null);

        JSONArray array;
        if (recent == null) {
            array = new JSONArray();
        } else try {
            array = new JSONArray(recent);
        } catch (JSONException e) {
            array = new JSONArray();
            e.printStackTrace();
        }

        int found = -1;
        for (int i = 0; i < array.length(); ++i) {
            try {
                String item = array.getString(i);
                if (emoji.equals(item)) {
                    found = i;
                    break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // An existing entry is blanked and its index becomes the top of the shift, so the shift
        // overwrites it; for [a,b,c] adding c, found is 2, b moves to 2, a to 1 and c goes to 0,
        // giving [c,a,b].
        if (found != -1) {
            try {
                array.put(found, null); // remove old
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            found = array.length(); // when the list is full, the oldest entry is dropped
            if (found > MAX_RECENT - 1) found = MAX_RECENT - 1;
        }

        // Entries below found move up one slot, working from the top down so none is overwritten
        // before it moves; a new d on [a,b,c] gives found 3 and [d,a,b,c].
        for (int i = found - 1; i >= 0; --i) {
            try {
                array.put(i + 1, array.get(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        try {
            array.put(0, emoji);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(PREFS_EMOJI_BASE + PREF_RECENT, array.toString());
        // apply writes to disk asynchronously, but the in-memory preferences already hold the new
        // list, so a getRecent called from notifyRecent sees it.
        edit.apply();

        if (mRecentListener != null) {
            mRecentListener.notifyRecent();
        }
    }

    /**
     * Runs the runnable on the main thread once the categories are filled in, at once if they
     * already are.
     */
    public void runWhenCategoriesLoaded(Runnable runnable) {
        // The queue is touched only here and in onPostExecute, which runs on the main thread, so
        // callers are expected on that thread too.
        if (mOnCategoriesLoaded == null) {
            runnable.run();
        } else {
            mOnCategoriesLoaded.add(runnable);
        }
    }

    public void setRecentListener(AddedRecentListener listener) {
        Log.d(TAG, ".setRecentListener()");
        mRecentListener = listener;
    }
}
