/*
 * Lists the user's favorited stickers using the online sticker list, with FavoritesManager's
 * favorites filtered to StoreType.STICKER. From onCreate to onDestroy the fragment listens for
 * like changes and pushes each re-filtered list into its StickersAdapterOnline. After the view is
 * built, refresh shows the no-network view, a delayed empty-state reveal, or the list. On each
 * resume it sets the favorite-sticker flag before the superclass resumes, then logs the screen if
 * the favorites entry is shown.
 */
package com.dramerio.redrawkeyboard.app.main.favorites;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.analytics.Analytics;
import com.dramerio.redrawkeyboard.app.main.MainActivity;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreItemInfo;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreType;
import com.dramerio.redrawkeyboard.app.main.store.stickers.online.StickersAdapterOnline;
import com.dramerio.redrawkeyboard.app.main.store.stickers.online.StickersContentFragmentOnline;
import com.dramerio.redrawkeyboard.favorites.FavoritesManager;
import com.dramerio.redrawkeyboard.utils.ContextUtils;
import com.dramerio.redrawkeyboard.utils.VisualUtils;

import java.util.ArrayList;
import java.util.List;

public class FavoriteStickersFragment extends StickersContentFragmentOnline implements FavoritesManager.LikeListener {

    private View mNone;

    @Override
    public void onResume() {
        // Set before super.onResume, so anything the superclass does on resume already sees the
        // flag.
        setFavoriteStickerFrag(true);

        super.onResume();
        trackScreen();
    }

    public void trackScreen() {
        // Logs only when MainActivity reports the favorites entry as shown; the cast throws for
        // any other host.
        final boolean inFavorites = ((MainActivity) getActivity()).showsFragment(com.dramerio.redrawkeyboard.R.id.nav_favorites);
        if (!inFavorites) {
            return;
        }

        Analytics.getInstance().logScreen("drawer", "favorites");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        mNone = view.findViewById(R.id.layout_none);
        // Starts invisible so nothing flashes before refresh decides what to show.
        mNone.setVisibility(View.INVISIBLE);

        refresh();
        return view;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_favorites;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Added here and removed in onDestroy; updates that come before onCreateView are ignored
        // by the mRecyclerView check.
        FavoritesManager.getInstance().addLikeListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        FavoritesManager.getInstance().removeLikeListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void refresh() {
        // Without a network only mNoNet stays visible, even if stickers are favorited.
        if (!ContextUtils.isNetworkAvailable(getContext())) {
            mNoNet.setVisibility(View.VISIBLE);
            mNone.setVisibility(View.INVISIBLE);

            mRecyclerView.setVisibility(View.INVISIBLE);
        } else {
            mNoNet.setVisibility(View.INVISIBLE);
            mNone.setVisibility(View.INVISIBLE);

            RecyclerView.Adapter adapter = mRecyclerView.getAdapter();

            // With a different adapter type, the list's visibility is left as it was.
            if (adapter instanceof StickersAdapterOnline) {
                if (((StickersAdapterOnline) adapter).getItems().size() == 0) {
                    mRecyclerView.setVisibility(View.INVISIBLE);
                    // After 280 ms the empty state becomes visible and is revealed from mNone's
                    // top-center point, using its width at that moment, over 1000 ms.
                    mNone.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mNone.setVisibility(View.VISIBLE);
                            VisualUtils.animateReveal(mNone, null, true,
                                    mNone.getWidth() / 2, 0, 1000);
                        }
                    }, 280);

                } else {
                    mRecyclerView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        // Passes "favorites" as the adapter's first argument; the items are the sticker favorites
        // at creation time.
        return new StickersAdapterOnline("favorites", (MainActivity) getActivity(), makeOnlineItemsList(getStickers()));
    }

    private List<StoreItemInfo> getStickers() {
        // Keeps only STICKER entries in the manager's order; an empty result leads refresh to the
        // empty-state view.
        List<StoreItemInfo> all = FavoritesManager.getInstance().getFavorites();
        List<StoreItemInfo> stickers = new ArrayList<>();
        for (StoreItemInfo info : all) {
            if (info.storeType == StoreType.STICKER) {
                stickers.add(info);
            }
        }
        return stickers;
    }

    @Override
    public void onLikeCheckUpdated(List<StoreItemInfo> storeItems) {
        // Drops updates that arrive while no list view exists yet.
        if (mRecyclerView == null) return;
        List<StoreItemInfo> stickers = new ArrayList<>();
        // Re-filters the full favorites list passed in; the empty-state view is not re-checked
        // afterwards.
        for (int i = 0; i < storeItems.size(); i++) {
            if (StoreType.STICKER == storeItems.get(i).storeType) {
                stickers.add(storeItems.get(i));
            }
        }

        if(mRecyclerView.getAdapter() instanceof StickersAdapterOnline) {
            ((StickersAdapterOnline) mRecyclerView.getAdapter()).updateItems(
                    makeOnlineItemsList(stickers));
        }
    }

    @Override
    public void refreshItems() {

    }

    private List<StickersAdapterOnline.OnlineStoreItem> makeOnlineItemsList(List<StoreItemInfo> storeItems) {
        // Wraps each favorite as a sticker item, keeping the input order.
        List<StickersAdapterOnline.OnlineStoreItem> onlineItems = new ArrayList<>();
        for (StoreItemInfo info : storeItems) {
            onlineItems.add(StickersAdapterOnline.OnlineStoreItem.newStickerItem(info));
        }
        return onlineItems;
    }
}
