/*
 * Favorites screen built on MainFragment's tabbed pager: getAdapter supplies FavoritesPagerAdapter
 * and initPagerTabs turns swiping on. The page-change listener, the personalize-tab check and
 * screen tracking are replaced by empty overrides, while FavoriteThemesFragment logs its own
 * screen view in onResume.
 */
package com.dramerio.redrawkeyboard.app.main.favorites;

import android.os.Bundle;

import androidx.fragment.app.FragmentStatePagerAdapter;

import com.dramerio.redrawkeyboard.app.main.MainActivity;
import com.dramerio.redrawkeyboard.app.main.main.MainFragment;

public class FavoritesFragment extends MainFragment {


    public FavoritesFragment() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((MainActivity) getActivity()).updateUi(true, false, true, false);
    }

    @Override
    protected void addOnPageChangeListener() {
    }

    @Override
    protected void initPagerTabs() {
        super.initPagerTabs();
        // Set after super.initPagerTabs, so this value is the last one applied.
        mViewPager.setPagingEnabled(true);
    }

    @Override
    protected FragmentStatePagerAdapter getAdapter() {
        // The child fragment manager owns the tab fragments, since they are nested inside this
        // one.
        return new FavoritesPagerAdapter(getChildFragmentManager(), getActivity());
    }

    @Override
    protected void checkPersonalizeChildTabSelected() {
        //Nothing
    }

    @Override
    public void trackScreen(boolean trackChildFragments) {
        //Nothing
    }

}
