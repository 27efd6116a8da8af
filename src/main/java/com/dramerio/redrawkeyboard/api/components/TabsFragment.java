/*
 * Base for a tabbed screen: onCreateView inflates the shared layout, then initPagerTabs joins the
 * pager and the tabs.
 */
package com.dramerio.redrawkeyboard.api.components;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.google.android.material.tabs.TabLayout;
import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.api.ToggleScrollableViewPager;

/**
 * A screen of tabs over a pager (fragment_main). The pages come from getAdapter(). Swiping is off,
 * so a swipe moves the pages' own chips; the tabs change the page.
 */
public abstract class TabsFragment extends Fragment {

    protected View mRoot;
    protected ToggleScrollableViewPager mViewPager;
    protected TabLayout mTabLayout;

    protected abstract FragmentStatePagerAdapter getAdapter();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_main, container, false);
        mViewPager = mRoot.findViewById(R.id.pager);
        mTabLayout = mRoot.findViewById(R.id.tab_layout);
        initPagerTabs();
        return mRoot;
    }

    protected void initPagerTabs() {
        // The adapter is set before setupWithViewPager, so the tabs are built from its pages and
        // titles; getAdapter is called again on every view creation.
        mViewPager.setAdapter(getAdapter());
        // Keeps two pages on each side of the current one alive, so moving between nearby tabs
        // does not rebuild them.
        mViewPager.setOffscreenPageLimit(2);
        // Swipes reach the pages' own content instead of turning pages.
        mViewPager.setPagingEnabled(false);
        mTabLayout.setupWithViewPager(mViewPager);
    }
}
