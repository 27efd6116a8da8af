/*
 * Builds the store's theme, sticker and personalize sections from a JSON document bundled in the
 * app's assets, and hands them to callers through callbacks. The first request finds no cached
 * response, so it starts a background task. That task reads the asset, rewrites the size tokens
 * and the server placeholder, parses the result with Gson and caches it; later requests get the
 * cached response at once. Each download method turns its part of that response into a list of
 * StoreListing objects, keeps it in a field and reuses it on later cache hits, so getThemeItem,
 * getStickerItem and getTrending only see data once a download has finished. The class is a
 * process-wide singleton: initialize must create it before getInstance is used.
 */
package com.dramerio.redrawkeyboard.app.main;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreItemInfo;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreListing;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreType;
import com.dramerio.redrawkeyboard.cashier.CashierManager;
import com.dramerio.redrawkeyboard.favorites.FavoritesManager;
import com.dramerio.redrawkeyboard.net.responses.OnlineItemResponse;
import com.dramerio.redrawkeyboard.net.responses.OnlineStoreResponse;
import com.dramerio.tmelib.internal.TimmyUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

public class OnlineStoreLoader {
    public static final String TAG = OnlineStoreLoader.class.getSimpleName();

    /**
     * Set once by initialize; getInstance throws IllegalStateException until then.
     */
    private static OnlineStoreLoader sInstance;
    /**
     * Holds the application context, so the singleton keeps no activity alive.
     */
    private Context mContext;

    /**
     * Built from the cached response by the download methods; null until the first build.
     */
    private List<StoreListing> mThemes;
    /**
     * Reset to null when the built list is empty, so the next call builds it again from the cache.
     */
    private List<StoreListing> mStickers;
    private List<StoreListing> mPersonalize;

    private Call<OnlineStoreResponse> mOngoingRequest;
    private long mLastOnlineStoreResponseDownloadTime = 0;
    /**
     * Filled only by a successful background task; once set, every later download is answered from
     * it without reading the asset again.
     */
    private OnlineStoreResponse mCachedOnlineStoreResponse;

    private final List<OnlineStoreCallback> mPendingRetrofitCallbacks = new ArrayList<>();

    private OnlineStoreLoader(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Throws IllegalStateException on a second call, so only one instance ever exists.
     */
    public static void initialize(Context context) {
        if (sInstance != null)
            throw new IllegalStateException();

        sInstance = new OnlineStoreLoader(context);
    }

    public static OnlineStoreLoader getInstance() {
        if (sInstance == null)
            throw new IllegalStateException();

        return sInstance;
    }

    /**
     * Scans the theme sections in order; the first item whose id matches wins, so an id that
     * appears in two sections returns the copy from the earlier one. Returns null before themes
     * are built or when no item matches.
     */
    public StoreItemInfo getThemeItem(int themeId) {
        if (mThemes == null) {
            return null;
        }

        StoreItemInfo storeItemInfo;

        for (StoreListing storeListing : mThemes) {
            for (Iterator<StoreItemInfo> it = storeListing.items.iterator(); it.hasNext(); ) {
                storeItemInfo = it.next();
                if (storeItemInfo.id == themeId) {
                    return storeItemInfo;
                }
            }
        }

        return null;
    }

    /**
     * Same search as getThemeItem but over the sticker sections, which stay null until
     * downloadStickerStore has built a non-empty list.
     */
    public StoreItemInfo getStickerItem(int stickerId) {
        if (mStickers == null) {
            return null;
        }

        StoreItemInfo storeItemInfo;

        for (StoreListing storeListing : mStickers) {
            for (Iterator<StoreItemInfo> it = storeListing.items.iterator(); it.hasNext(); ) {
                storeItemInfo = it.next();
                if (storeItemInfo.id == stickerId) {
                    return storeItemInfo;
                }
            }
        }

        return null;
    }

    /**
     * Treats the first theme section as the trending one; null until themes have been built.
     */
    public StoreListing getTrending() {
        if (mThemes != null) {
            return mThemes.get(0);
        }

        return null;
    }

    public void downloadThemesStore(int count, final StoreListingCallback callback) {
        downloadOnlineStoreContent(count, new OnlineStoreCallback() {

            @Override
            public void onCacheValid(OnlineStoreResponse response) {
                // Converts the response only the first time; later cache hits hand back the same
                // list instance.
                if (mThemes == null) {
                    mThemes = loadStoreListing(response.themes, StoreType.THEME);
                }
                callback.onSuccess(mThemes);
            }

            @Override
            public void onSuccess(OnlineStoreResponse response) {
                mThemes = loadStoreListing(response.themes, StoreType.THEME);
                callback.onSuccess(mThemes);
            }

            @Override
            public void onFailure() {
                callback.onFailure();
            }
        });
    }

    public void downloadStickerStore(int count, final StoreListingCallback callback) {
        downloadOnlineStoreContent(count, new OnlineStoreCallback() {

            @Override
            public void onCacheValid(OnlineStoreResponse response) {
                if (mStickers == null) {
                    mStickers = loadStoreListing(response.stickers, StoreType.STICKER);
                }
                // An empty or missing sticker list counts as a failure, and the field is cleared
                // so the next call converts the cached response again instead of keeping the empty
                // result.
                if (mStickers == null || mStickers.size() == 0) {
                    mStickers = null;
                    callback.onFailure();
                } else {
                    callback.onSuccess(mStickers);
                }
            }

            @Override
            public void onSuccess(OnlineStoreResponse response) {
                mStickers = loadStoreListing(response.stickers, StoreType.STICKER);
                if (mStickers == null || mStickers.size() == 0) {
                    mStickers = null;
                    callback.onFailure();
                } else {
                    callback.onSuccess(mStickers);
                }
            }

            @Override
            public void onFailure() {
                callback.onFailure();
            }
        });
    }

    private void downloadPersonalizeStore(int count, final StoreListingCallback callback) {
        downloadOnlineStoreContent(count, new OnlineStoreCallback() {

            @Override
            public void onCacheValid(OnlineStoreResponse response) {
                if (mPersonalize == null) {
                    mPersonalize = loadStoreListing(response.personalize, StoreType.PERSONALIZE);
                }
                callback.onSuccess(mPersonalize);
            }

            @Override
            public void onSuccess(OnlineStoreResponse response) {
                mPersonalize = loadStoreListing(response.personalize, StoreType.PERSONALIZE);
                callback.onSuccess(mPersonalize);
            }

            @Override
            public void onFailure() {
                callback.onFailure();
            }
        });
    }

    /**
     * With no cached response, a new background task starts for this callback, so two calls made
     * before the first task finishes each read and parse the asset. With a cached response the
     * callback runs at once on the calling thread. A null callback does nothing.
     */
    private void downloadOnlineStoreContent(int count, final OnlineStoreCallback callback) {
        if (mCachedOnlineStoreResponse == null && callback != null) {
            new LoadDefaultSettingsAsyncTask(callback).execute();
        } else {
            if (callback != null) {
                callback.onCacheValid(mCachedOnlineStoreResponse);
            }
        }
    }

    /**
     * Turns each chip of the response into one StoreListing, in the same order, with one
     * StoreItemInfo per item; a chip with no items still yields an empty listing. Returns null
     * when the response has no content for this store type.
     */
    private List<StoreListing> loadStoreListing(List<OnlineStoreResponse.Chip> content, StoreType storeType) {
        if (content == null) {
            return null;
        }

        final int chipsCount = content.size();

        final List<StoreListing> storeListings = new ArrayList<>(chipsCount);

        for (OnlineStoreResponse.Chip section : content) {
            StoreListing listing = new StoreListing(section.name);

            if (section.items != null) {
                for (OnlineItemResponse item : section.items) {
                    try {
                        final int price = item.price;
                        String chipName = section.name;
                        int id = item.id;
                        String title = item.name;
                        String itemType = item.type;
                        // Favorite and purchased flags are read from their managers at build time,
                        // so a list reused from the fields keeps the flags it had when built.
                        boolean isFavorite = FavoritesManager.getInstance().isItemLiked(item.id);
                        // Items in a chip named premium, in any letter case, are marked premium
                        // whatever their price.
                        boolean isPremium = chipName.equalsIgnoreCase("premium");
                        boolean purchased = CashierManager.getInstance().isItemPurchased(item.id);
                        int likes = item.likes;
                        int share = item.shares;
                        String resource = item.resource;
                        String package_name = item.package_name;
                        long size = item.size;
                        String track = item.tracking;
                        final Uri defaultImage;

                        if (item.preview == null) {
                            if (storeType == StoreType.PERSONALIZE) {
                                String type = item.type;
                                if ("sound".equals(type)) {
                                    defaultImage = Uri.parse("res:///" + R.drawable.bg_default_sound);
                                } else if ("font".equals(type)) {
                                    defaultImage = Uri.parse("res:///" + R.drawable.bg_default_font);
                                } else {
                                    defaultImage = null;
                                }
                            } else {
                                defaultImage = null;
                            }
                        } else {
                            defaultImage = Uri.parse(item.preview);
                        }

                        // Small and big previews fall back to the default image, and the grid
                        // preview is always the default image itself. For example, a personalize
                        // font with no preview but a large_preview gets the font drawable for
                        // small and grid, and the large_preview URI for big. Pack and GIF previews
                        // have no fallback.
                        final Uri smallPreview = item.low_quality_preview == null ? defaultImage : Uri.parse(item.low_quality_preview);
                        final Uri gridPreview = defaultImage;
                        final Uri bigPreview = item.large_preview == null ? defaultImage : Uri.parse(item.large_preview);
                        final Uri packPreview = item.pack_preview == null ? null : Uri.parse(item.pack_preview);
                        final Uri gifPreview = item.gif == null ? null : Uri.parse(item.gif);
                        final String description = item.description;
                        final long timestamp = item.timestamp;

                        final StoreItemInfo storeItemInfo = new StoreItemInfo(id, title, itemType, isFavorite, isPremium,
                                purchased, likes, share, resource, smallPreview, gridPreview, bigPreview, packPreview, gifPreview,
                                description, timestamp, price, 0, storeType, null, package_name, size, track);

                        listing.add(storeItemInfo);

                    } catch (IllegalArgumentException e) {
                        Log.e(TAG, "Cannot create StoreItemInfo", e);
                    }
                }
            }
            storeListings.add(listing);
        }

        return storeListings;
    }

    /**
     * Returns the items of one theme section chosen by themeOption. A section named premium (any
     * case) is returned only for the option premium; for the option trending, the first section
     * not named premium is returned. Example: with sections Trending then Premium, premium skips
     * Trending and returns Premium, while trending returns Trending at once. Any other option, or
     * a failed load, calls nothing back.
     */
    public void getThemes(int count, final String themeOption, final Callback callback) {
        downloadThemesStore(count, new StoreListingCallback() {

            @Override
            public void onSuccess(List<StoreListing> storeListingList) {
                if (storeListingList == null)
                    return;

                Log.d(TAG, "Themes downloaded successfully");
                for (StoreListing storeListing : storeListingList) {
                    if (storeListing.name.equalsIgnoreCase("premium")) {
                        if (themeOption != null && themeOption.equals("premium")) {
                            callback.onCallback(storeListing.items);
                            break;
                        }
                    }
                    else if (themeOption != null && themeOption.equals("trending")) {
                        callback.onCallback(storeListing.items);
                        break;
                    }
                }
            }

            @Override
            public void onFailure() {
                Log.d(TAG, "Themes download failed");
            }
        });
    }

    /**
     * Returns the items of the first sticker section; downloadStickerStore reports success only
     * for a non-empty list, so index 0 exists.
     */
    public void getStickers(int count, final String stickerOption, final Callback callback) {
        downloadStickerStore(count, new StoreListingCallback() {

            @Override
            public void onSuccess(List<StoreListing> storeListingList) {
                if (storeListingList == null)
                    return;

                Log.d(TAG, "Stickers downloaded successfully");
                callback.onCallback(storeListingList.get(0).items);
            }

            @Override
            public void onFailure() {
                Log.d(TAG, "Stickers download failed");
            }
        });
    }

    /**
     * Returns the items of the personalize section whose name matches personalizeOption, ignoring
     * case. It walks mPersonalize, which the download step has just set to the same list it passes
     * in. No match, or a null option, gives no callback.
     */
    public void getPersonalize(int count, final String personalizeOption, final Callback callback) {

        downloadPersonalizeStore(count, new StoreListingCallback() {
            @Override
            public void onSuccess(List<StoreListing> storeListings) {
                if (storeListings == null) {
                    return;
                }
                Log.d(TAG, "Personalize downloaded successfully");
                for (StoreListing storeListing : mPersonalize) {
                    if (storeListing.name.equalsIgnoreCase(personalizeOption)) {
                        callback.onCallback(storeListing.items);
                        break;
                    }
                }
            }

            @Override
            public void onFailure() {
                Log.d(TAG, "Personalize download failed");
            }
        });
    }

    /**
     * Internal result contract for downloadOnlineStoreContent: onCacheValid carries the cached or
     * freshly parsed response, and onFailure means the asset could not be read or parsed.
     */
    private interface OnlineStoreCallback {
        void onCacheValid(OnlineStoreResponse response);

        void onSuccess(OnlineStoreResponse response);

        void onFailure();
    }

    public interface StoreListingCallback {
        void onSuccess(List<StoreListing> storeListings);

        void onFailure();
    }

    public interface Callback {
        void onCallback(List<StoreItemInfo> storeItemInfoList);

        String getType();
    }

    /**
     * Reads and parses the bundled asset off the main thread; onPostExecute then runs on the main
     * thread, which is where the cache field is written and the caller's callback runs.
     */
    private class LoadDefaultSettingsAsyncTask extends AsyncTask<Void, Void, OnlineStoreResponse> {
        private OnlineStoreCallback mOnlineStoreCallback;

        LoadDefaultSettingsAsyncTask(OnlineStoreCallback onlineStoreCallback) {
            mOnlineStoreCallback = onlineStoreCallback;
        }

        @Override
        protected OnlineStoreResponse doInBackground(Void... params) {

            InputStream is = null;
            OnlineStoreResponse defaultConfigObject = null;
            try {
                is = mContext.getAssets().open("redrawkeyboard.json");
                int size = is.available();

                String json;
                {
                    byte[] buffer = new byte[size];
                    is.read(buffer);
                    json = new String(buffer, "UTF-8");
                }

                // Each key is a literal substring of the JSON. A key whose replacement is null is
                // left out of the map, so that token stays as written in the asset.
                Map<String, String> map = new HashMap<>();
                String replacement;

                //-----------------------------------------------------
                // Replace the fixed image sizes in the JSON with sizes scaled to the device
                replacement = TimmyUtils.getDeviceSize(mContext, 0.8f, 0);
                if (replacement != null) {
                    map.put("1024x400", replacement);
                }

                replacement = TimmyUtils.getDeviceSize(mContext, 0.4f, 0);
                if (replacement != null) {
                    map.put("512x512", replacement);
                }

                replacement = TimmyUtils.getDeviceSize(mContext, 0.2f, 0);
                if (replacement != null) {
                    map.put("250x250", replacement);
                }

                replacement = TimmyUtils.getDeviceSize(mContext, 1.2f, 1);
                if (replacement != null) {
                    map.put("1536x1536", replacement);
                }

                // The 460x460 token gets the same 0.4 scale as the 512x512 token.
                replacement = TimmyUtils.getDeviceSize(mContext, 0.4f, 0);
                if (replacement != null) {
                    map.put("460x460", replacement);
                }
                //-----------------------------------------------------
                // Every store address in the JSON starts at the store server
                map.put("{store_server_url}", mContext.getString(R.string.store_server_url));

                json = TimmyUtils.replaceMultiple(json, map, true);

                Gson gson = new Gson();
                defaultConfigObject = gson.fromJson(json, OnlineStoreResponse.class);

            } catch (Exception ignore) {

            } finally {
                // The stream is closed whether parsing succeeded or not; a failure to close is
                // ignored.
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException ignore) {

                    }
                }
            }
            // Null when any step above threw; onPostExecute reports that as a failure.
            return defaultConfigObject;
        }

        @Override
        protected void onPostExecute(OnlineStoreResponse onlineStoreResponse) {
            // Only a non-null result is cached, so after a failure the next request starts a new
            // task and tries the asset again.
            if (onlineStoreResponse != null) {
                mCachedOnlineStoreResponse = onlineStoreResponse;
                mOnlineStoreCallback.onCacheValid(mCachedOnlineStoreResponse);
                Log.d(TAG, "Default settings loaded successfully.");
            } else {
                mOnlineStoreCallback.onFailure();
                Log.d(TAG, "Default settings file not found.");
            }
        }
    }
}
