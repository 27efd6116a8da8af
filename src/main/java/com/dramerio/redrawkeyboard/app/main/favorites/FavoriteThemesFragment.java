/*
 * Lists the user's favorite themes inside the inherited online themes list screen. createAdapter
 * and onLikeCheckUpdated both take favorites from FavoritesManager, keep only items whose
 * storeType is THEME, and wrap each one with makeOnlineItemsList. The fragment registers as a like
 * listener in onCreate and unregisters in onDestroy, so favorite changes reach the adapter while
 * it lives. When the view is built, refresh chooses between the inherited no-network view, the
 * empty-state view mNone and the list. The screen is logged on resume, but only while the
 * favorites drawer item is showing.
 */
package com.dramerio.redrawkeyboard.app.main.favorites;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.analytics.Analytics;
import com.dramerio.redrawkeyboard.app.main.MainActivity;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreItemInfo;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreType;
import com.dramerio.redrawkeyboard.app.main.store.themes.online.ThemesAdapterOnline;
import com.dramerio.redrawkeyboard.app.main.store.themes.online.ThemesContentFragmentOnline;
import com.dramerio.redrawkeyboard.favorites.FavoritesManager;
import com.dramerio.redrawkeyboard.utils.ContextUtils;
import com.dramerio.redrawkeyboard.utils.VisualUtils;

import java.util.ArrayList;
import java.util.List;

public class FavoriteThemesFragment extends ThemesContentFragmentOnline implements FavoritesManager
        .LikeListener {

    /**
     * Empty-state view, found in onCreateView; it stays null until then.
     */
    private View mNone;

    public FavoriteThemesFragment() {
    }

    @Override
    public void onResume() {
        super.onResume();
        trackScreen();
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_favorites;
    }

    public void trackScreen() {
        // The cast needs the host to be MainActivity; when another drawer item is showing, nothing
        // is logged.
        if (!((MainActivity) getActivity()).showsFragment(R.id.nav_favorites)) {
            return;
        }
        Analytics.getInstance().logScreen("drawer", "favorites");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        mNone = view.findViewById(R.id.layout_none);
        mNone.setVisibility(View.INVISIBLE);

        // Must come after the lookup of mNone above, since refresh sets its visibility.
        refresh();

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreate, so the manager stops calling a destroyed
        // fragment.
        FavoritesManager.getInstance().removeLikeListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FavoritesManager.getInstance().addLikeListener(this);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Left empty, so the list contents come only from createAdapter and onLikeCheckUpdated.
     */
    @Override
    public void refreshItems() {
        //nothing
    }

    /**
     * Network state is checked once per call; with a connection, the list's visibility changes
     * only when the adapter is a ThemesAdapterOnline.
     */
    private void refresh() {

        //Check internet
        if (!ContextUtils.isNetworkAvailable(getContext())) {
            mNoNet.setVisibility(View.VISIBLE);
            mNone.setVisibility(View.INVISIBLE);
            mRecyclerView.setVisibility(View.INVISIBLE);
        } else {
            mNoNet.setVisibility(View.INVISIBLE);
            mNone.setVisibility(View.INVISIBLE);

            RecyclerView.Adapter adapter = getRecyclerAdapter();
            if (adapter instanceof ThemesAdapterOnline) {
                ThemesAdapterOnline onlineAdapter = (ThemesAdapterOnline) adapter;

                if (onlineAdapter.getItems().size() == 0) {
                    mRecyclerView.setVisibility(View.INVISIBLE);

                    // The reveal runs 280 ms later on mNone's queue, and mNone.getWidth() is read
                    // at that point, not when the runnable is posted.
                    mNone.postDelayed(new Runnable() {
                        public void run() {
                            mNone.setVisibility(View.VISIBLE);
                            VisualUtils.animateReveal(mNone, null, true, mNone.getWidth() / 2, 0,
                                    1000);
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
        // Built from the favorites present at creation time; later changes arrive through
        // onLikeCheckUpdated.
        return new ThemesAdapterOnline("favorites", (MainActivity) getActivity(),
                makeOnlineItemsList(getThemes()));
    }

    private List<StoreItemInfo> getThemes() {
        List<StoreItemInfo> favorites = FavoritesManager.getInstance().getFavorites();
        List<StoreItemInfo> themes = new ArrayList<>();
        for (StoreItemInfo info : favorites) {
            if (info.storeType == StoreType.THEME) {
                themes.add(info);
            }
        }
        return themes;
    }

    @Override
    public void onLikeCheckUpdated(List<StoreItemInfo> favorites) {
        // The listener is added in onCreate, before onCreateView sets the inherited mRecyclerView,
        // so callbacks that arrive that early are dropped here.
        if (mRecyclerView == null) {
            return;
        }

        List<StoreItemInfo> themes = new ArrayList<>();
        for (int i = 0; i < favorites.size(); i++) {
            if (StoreType.THEME == favorites.get(i).storeType) {
                themes.add(favorites.get(i));
            }
        }

        RecyclerView.Adapter adapter = getRecyclerAdapter();
        if (adapter instanceof ThemesAdapterOnline) {
            ThemesAdapterOnline onlineAdapter = (ThemesAdapterOnline) adapter;
            // Only the items are replaced; the visibility of mNone and of the list, as set by
            // refresh, stays as it was.
            onlineAdapter.updateItems(makeOnlineItemsList(themes));
        }
    }

    /**
     * Keeps the input order, one theme item per entry; an empty input gives an empty list.
     */
    private List<ThemesAdapterOnline.OnlineStoreItem> makeOnlineItemsList(List<StoreItemInfo>
                                                                                      storeItemInfos) {
        List<ThemesAdapterOnline.OnlineStoreItem> onlineItems = new ArrayList<>();
        for (StoreItemInfo info : storeItemInfos) {
            onlineItems.add(ThemesAdapterOnline.OnlineStoreItem.newThemeItem(info));
        }
        return onlineItems;
    }

}
