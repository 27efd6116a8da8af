/*
 * Keeps the user's liked store items in step between local preferences and the server, through a
 * singleton created once by initialize and fetched by getInstance. toggleItemLike writes the
 * item's liked state to RedrawPreferences at once, sends a like or unlike request, and notifies
 * OnItemListUpdated observers synchronously. When the server replies, resetThemes reloads
 * favorites from preferences into mLikedItems and passes that list to the registered
 * LikeListeners. Both listener kinds are held through weak references. isItemLiked and
 * getFavorites read preferences directly, not the cached list.
 */
package com.dramerio.redrawkeyboard.favorites;

import android.content.Context;
import android.provider.Settings;

import com.dramerio.redrawkeyboard.RedrawPreferences;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreItemInfo;
import com.dramerio.redrawkeyboard.net.Api;
import com.dramerio.redrawkeyboard.net.NetService;

import io.explod.android.collections.weak.WeakArrayList;
import io.explod.android.collections.weak.WeakList;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FavoritesManager {
    public static final String TAG = FavoritesManager.class.getName();

    private static FavoritesManager sInstance;

    /**
     * This must run once before getInstance; a second call throws IllegalStateException instead of
     * replacing the instance.
     */
    public static void initialize(Context context) {
        if (sInstance != null) {
            throw new IllegalStateException();
        }
        sInstance = new FavoritesManager(context);
    }

    private final Context mContext;
    private final WeakList<LikeListener> mLikeListeners = new WeakArrayList<>();
    private List<WeakReference<OnItemListUpdated>> mUpdates;
    /**
     * This snapshot is filled by resetThemes and stays null until the first reset.
     */
    private List<StoreItemInfo> mLikedItems;

    private FavoritesManager(Context context) {
        // The application context is kept so that the long-lived singleton does not hold on to an
        // Activity.
        this.mContext = context.getApplicationContext();
        mUpdates = new ArrayList<>();
    }

    /**
     * The network callbacks call this after a reply. It builds a fresh list from preferences so
     * that listeners receive the stored state.
     */
    public void resetThemes() {
        mLikedItems = getFavorites();
        notifyUpdated();
    }

    private void notifyUpdated() {
        for (LikeListener listener:mLikeListeners) {
            listener.onLikeCheckUpdated(mLikedItems);
        }
    }


    public void addLikeListener(LikeListener listener) {
        mLikeListeners.add(listener);
    }

    /**
     * Removal compares by identity, not equals, so only the exact registered object is removed,
     * including repeat entries. An IllegalStateException from the iterator's remove is printed and
     * not rethrown.
     */
    public void removeLikeListener(LikeListener listener) {
        for (Iterator<LikeListener> iter = mLikeListeners.iterator(); iter.hasNext(); ) {
            if (listener == iter.next()) {
                try {
                    iter.remove();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public interface LikeListener {
        void onLikeCheckUpdated(List<StoreItemInfo> list);
    }

    public static FavoritesManager getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException();
        }
        return sInstance;
    }

    /**
     * Each call returns a new list, which is empty when preferences hold no favorites set. Callers
     * can change it without touching preferences.
     */
    public List<StoreItemInfo> getFavorites() {
        final List<StoreItemInfo> favorites = new ArrayList<>();
        final Set<StoreItemInfo> favoritesSet = RedrawPreferences.getInstance().getFavorites();

        if (favoritesSet == null) {
            return favorites;
        }

        favorites.addAll(favoritesSet);
        return favorites;
    }

    /**
     * The item's isLiked field must already hold the new state. The local write and the observer
     * notification happen before the request completes. Retrofit calls onResponse for any HTTP
     * reply, error statuses included; on onFailure nothing runs, so the local change stays and
     * LikeListeners are not updated. For example, with isLiked true the item is stored, likeTheme
     * is queued, onItemLiked fires at once, and resetThemes runs only when the reply arrives.
     */
    public void toggleItemLike(final StoreItemInfo item) {
        Api api = NetService.getRestApi(NetService.ApiType.API, mContext);

        // ANDROID_ID identifies this device to the server for like and unlike calls.
        final String deviceId = Settings.Secure.getString(mContext.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        // Change on local preferences:
        if (item.isLiked) {
            RedrawPreferences.getInstance().addFavorite(item);


            api.likeTheme(item.id, deviceId).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    resetThemes();
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                }
            });
            notifyUpdated(item, true);
        } else {
            RedrawPreferences.getInstance().removeFavorite(item);

            api.unlikeTheme(item.id, deviceId).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    resetThemes();
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                }
            });
            notifyUpdated(item, false);
        }
    }

    /**
     * Matching is by numeric id, so a different StoreItemInfo instance with the same id counts as
     * liked.
     */
    public boolean isItemLiked(int id) {
        for (StoreItemInfo item : RedrawPreferences.getInstance().getFavorites()) {
            if (id == item.id) {
                return true;
            }
        }
        return false;
    }

    /**
     * Null entries, and references whose target has been collected, are skipped.
     */
    private void notifyUpdated(StoreItemInfo item, boolean liked) {
        if (mUpdates == null) {
            return;
        }
        for (WeakReference<OnItemListUpdated> ref : mUpdates) {
            if (ref == null || ref.get() == null) {
                continue;
            }

            if (liked) {
                ref.get().onItemLiked(item);
            } else {
                ref.get().onItemUnliked(item);
            }
        }
    }

    public interface OnItemListUpdated {
        void onItemLiked(StoreItemInfo item);
        void onItemUnliked(StoreItemInfo item);
    }
}
