/*
 * Keeps the app-wide list of installed sticker packs, built by asking each registered
 * StickerLoader for its packs. A rescan starts on initialize, on any package add, remove or change
 * broadcast, and when the list is read before the first scan has finished. Replies are merged
 * under a lock on the shared list and swapped in once every loader has answered, then listeners
 * are told on the main looper. Each pack is tagged with its loader's key, and later loads and
 * removals route back through it. initialize must run once before getInstance.
 */
package com.dramerio.redrawkeyboard.stickers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dramerio.redrawkeyboard.stickers.redraw.RedrawStickerLoader;
import com.dramerio.redrawkeyboard.utils.PriorityExecutor;

import io.explod.android.collections.weak.WeakArrayList;
import io.explod.android.collections.weak.WeakList;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StickerManager {
    public interface OnStickerListUpdated {
        String getType();

        void onStickersUpdated(List<InstalledStickerDescription> stickers);
    }

    public interface CheckListener {
        void onStickerCheckUpdated();
    }

    private static final String TAG = "StickerManager";

    private static final int LOADER_LOCAL = 1;

    private final Map<Integer, StickerLoader> mStickerLoaders = new LinkedHashMap<>();

    private final WeakList<OnStickerListUpdated> mListeners = new WeakArrayList<>();
    private final WeakList<CheckListener> mCheckUpdatedListeners = new WeakArrayList<>();

    private static StickerManager sInstance;

    /**
     * The published list. It is handed to callers and listeners directly, and each clear, refill
     * or removal of it happens while holding its own lock, which is also the scan's monitor.
     */
    private final List<InstalledStickerDescription> mInstalledPacks = new ArrayList<>();

    /**
     * Number of replies received in the running scan, or -1 when no scan is running; starting a
     * scan sets it to 0.
     */
    private int mInstalledStickersAsync = -1;
    /**
     * Becomes true on the first loader reply, after which reading getInstalledStickers no longer
     * starts scans.
     */
    private boolean mIsInstalledListInitialized = false;

    /**
     * Updaters are held by weak reference, so registering one does not keep it alive; cleared
     * entries are skipped when notifying.
     */
    private final List<WeakReference<OnStickerListUpdated>> mUpdates = new ArrayList<>();

    private class PackageBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            resetItems();
        }
    }

    /**
     * A second call throws. The constructor registers the local loader and the broadcast receiver
     * before the first scan starts, so that scan already counts that loader.
     */
    public static void initialize(Context context) {
        if (sInstance != null) {
            throw new IllegalStateException();
        }

        sInstance = new StickerManager(context);
        sInstance.resetItems();
    }

    public static StickerManager getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException();
        }

        return sInstance;
    }

    private StickerManager(Context context) {
        mStickerLoaders.put(LOADER_LOCAL, new RedrawStickerLoader(context));
        registerPackageBroadcastReceiver(context);
    }

    static PriorityExecutor getExecutor() {
        return PriorityExecutor.INSTANCE;
    }

    public void resetItems() {
        getInstalledStickersAsync();
    }

    /**
     * Returns the live shared list, which stays empty until the first scan's results arrive; a
     * read before then also starts that scan.
     */
    public List<InstalledStickerDescription> getInstalledStickers() {
        if (!mIsInstalledListInitialized) {
            getInstalledStickersAsync();
        }

        return mInstalledPacks;
    }

    /**
     * Returns at once if a scan is already running. With the single loader here, the counter goes
     * from -1 to 0, the reply raises it to 1, which equals the loader count of 1, so the merged
     * packs replace the shared list, the counter returns to -1 and listeners are notified.
     */
    public void getInstalledStickersAsync() {
        if (isInstalledStickersAsyncRunning()) {
            return;
        }

        mInstalledStickersAsync = 0;

        // Replies collect in this per-scan list, so the shared list keeps its old contents until
        // every loader has answered.
        final List<InstalledStickerDescription> installedPacks = new ArrayList<InstalledStickerDescription>();

        for (final Map.Entry<Integer, StickerLoader> entry : mStickerLoaders.entrySet()) {
            entry.getValue().getInstalledStickersAsync(new StickerLoader.GetCallback() {
                @Override
                public void onResponse(List<InstalledStickerDescription> stickers) {
                    boolean willNotify = false;

                    synchronized (mInstalledPacks) {
                        Log.d("getStickersAsync", "onResponse (#" + entry.getKey() + ") " + Thread.currentThread());

                        mInstalledStickersAsync++;
                        mIsInstalledListInitialized = true;

                        for (InstalledStickerDescription sticker : stickers) {
                            // loadStickerResources and removeSticker find the pack's loader again
                            // through this key.
                            sticker.loaderId = entry.getKey();
                            installedPacks.add(sticker);
                        }

                        Log.d("getStickersAsync", "mInstalledStickersAsync is " + mInstalledStickersAsync + "; mThemeLoaders.size() is " + mStickerLoaders.size());
                        if (mInstalledStickersAsync == mStickerLoaders.size()) {
                            mInstalledPacks.clear();
                            mInstalledPacks.addAll(installedPacks);

                            willNotify = true;

                            Log.d("getStickersAsync", "will notify from " + Thread.currentThread());

                            mInstalledStickersAsync = -1;

                            mInstalledPacks.notifyAll();
                        }
                    }

                    // Listener calls happen outside the lock and are posted to the main looper, so
                    // listeners run on the main thread rather than inside the loader's job.
                    if (willNotify) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                Log.d("getStickersAsync", "notifyUpdated from " + Thread.currentThread());
                                notifyUpdated();
                            }
                        });
                    }
                }
            });
        }
    }

    public boolean isInstalledStickersAsyncRunning() {
        return mInstalledStickersAsync > -1;
    }

    /**
     * Linear search that returns the first pack with a matching id, or null if none has it.
     */
    public InstalledStickerDescription findStickerById(int id) {
        // Locked like the scan's swap, so the list is not cleared and refilled mid-search.
        synchronized (mInstalledPacks) {
            int i;
            for (i = 0; i < mInstalledPacks.size(); i++) {
                if (mInstalledPacks.get(i).id == id) {
                    return mInstalledPacks.get(i);
                }
            }
            return null;
        }
    }

    /**
     * A pack whose loaderId is not a registered key throws RuntimeException.
     */
    public StickerPack loadStickerResources(InstalledStickerDescription sticker) {
        StickerLoader loader = mStickerLoaders.get(sticker.loaderId);
        if (loader == null) {
            throw new RuntimeException();
        }

        return loader.loadStickers(sticker);
    }

    public void unregisterUpdaters() {
        mUpdates.clear();
    }

    /**
     * Null is ignored. A live entry with the same getType string is removed before the new one is
     * appended, so re-registering a type replaces its earlier entry and moves it to the end.
     */
    public void registerUpdater(OnStickerListUpdated updater) {
        if (updater == null) {
            return;
        }

        WeakReference<OnStickerListUpdated> reference = null;
        for (WeakReference<OnStickerListUpdated> current : mUpdates) {
            if (current == null || current.get() == null) {
                continue;
            }

            if (current.get().getType().equals(updater.getType())
                    || current.get().getType().equals(updater.getType())) {
                reference = current;
            }
        }

        if (reference != null) {
            mUpdates.remove(reference);
        }

        mUpdates.add(new WeakReference<OnStickerListUpdated>(updater));
    }

    /**
     * Removes every entry that refers to this updater, and also any entry whose referent has been
     * cleared.
     */
    public void unregisterUpdater(OnStickerListUpdated updater) {
        Iterator<WeakReference<OnStickerListUpdated>> iterator = mUpdates.iterator();
        while (iterator.hasNext()) {
            WeakReference<OnStickerListUpdated> next = iterator.next();
            if (next.get() != null && next.get() != updater) {
                continue;
            }

            iterator.remove();
        }
    }

    /**
     * Null packs and packs whose canDelete is false are ignored. The loader deletes the pack's
     * storage, then the pack is taken out of the shared list under its lock, and listeners are
     * notified on the calling thread rather than posted to the main looper.
     */
    public void removeSticker(InstalledStickerDescription sticker) {
        if (sticker == null) {
            return;
        }

        if (!sticker.canDelete()) {
            return;
        }

        StickerLoader loader = mStickerLoaders.get(sticker.loaderId);
        if (loader == null) {
            throw new RuntimeException();
        }

        loader.removeSticker(sticker);
        synchronized (mInstalledPacks) {
            getInstalledStickers().remove(sticker);
        }

        notifyUpdated();
    }

    private void addInstalledStickersFromLoader(List<InstalledStickerDescription> dest, StickerLoader loader, int loaderId) {
        for (InstalledStickerDescription sticker : loader.getInstalledStickers()) {
            sticker.loaderId = loaderId;

            dest.add(sticker);
        }
    }

    /**
     * Updaters are told first, then listeners; both receive the live shared list itself rather
     * than a copy.
     */
    public void notifyUpdated() {
        for (WeakReference<OnStickerListUpdated> updater : mUpdates) {
            if (updater == null || updater.get() == null) {
                continue;
            }

            updater.get().onStickersUpdated(mInstalledPacks);
        }
        if (mListeners != null) {
            for (OnStickerListUpdated listener : mListeners) {
                listener.onStickersUpdated(mInstalledPacks);
            }
        }
    }

    public void registerPackageBroadcastReceiver(Context context) {
        final IntentFilter theFilter = new IntentFilter();
        theFilter.addAction("android.intent.action.PACKAGE_ADDED");
        theFilter.addAction("android.intent.action.PACKAGE_REMOVED");
        theFilter.addAction("android.intent.action.PACKAGE_CHANGED");
        theFilter.addDataScheme("package");

        // Registering on the application context ties the receiver to the application rather than
        // to the context passed in; the data scheme limits it to package broadcasts.
        context.getApplicationContext()
                .registerReceiver(new PackageBroadcastReceiver(), theFilter);
    }

    public int getNumberOfStickerPacks() {
        return getInstalledStickers().size();
    }

    /**
     * Loads the whole pack, reading its resource index and decoding its stickers, only to return
     * the one at index 0; returns null when loading the pack fails.
     */
    public Drawable getDrawableForPack(InstalledStickerDescription sticker) {
        StickerPack stickerPack = loadStickerResources(sticker);
        if (stickerPack != null) {
            return stickerPack.getPng(0);
        }
        return null;
    }

    /**
     * Joins the files directory with the pack's relative path, so stickers/abc/xxxhdpi/s1_a.png
     * becomes <files dir>/stickers/abc/xxxhdpi/s1_a.png.
     */
    public String getStickerPngFullPath(Context context, StickerPack stickerPack, int index) {
        String str = context.getFilesDir().toString() + "/" + stickerPack.getPngPath(index);
        Log.d(TAG, "stickers png" + str);
        return str;
    }

    public String getStickerGifFullPath(Context context, StickerPack stickerPack, int index) {
        String str = context.getFilesDir().toString() + "/" + stickerPack.getGifPath(index);
        Log.d(TAG, "stickers gif" + str);
        return str;
    }

    public void addListener(OnStickerListUpdated listener) {
        mListeners.add(listener);
    }

    public void removeListener(OnStickerListUpdated listener) {
        Iterator<OnStickerListUpdated> iterator = mListeners.iterator();
        while (iterator.hasNext()) {
            if (listener == iterator.next()) {
                iterator.remove();
            }
        }
    }

    public void notifyCheckUpdated() {
        for (CheckListener listener : mCheckUpdatedListeners) {
            listener.onStickerCheckUpdated();
        }
    }

    public void addCheckListener(CheckListener listener) {
        mCheckUpdatedListeners.add(listener);
    }

    /**
     * Matches by identity, as removeListener does; an IllegalStateException from the iterator's
     * remove is printed and the loop continues.
     */
    public void removeCheckListener(CheckListener listener) {
        Iterator<CheckListener> iterator = mCheckUpdatedListeners.iterator();
        while (iterator.hasNext()) {
            if (listener == iterator.next()) {
                try {
                    iterator.remove();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
