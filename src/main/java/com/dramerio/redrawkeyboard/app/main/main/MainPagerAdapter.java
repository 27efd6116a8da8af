/*
 * Supplies MainFragment's three top-level pages, each a ChildTabsFragment for one StoreType. Every
 * page receives the same scroll id and select key that MainFragment passed in. Positions are
 * matched against MainFragment's TAB_ constants for both the content and the titles.
 */
package com.dramerio.redrawkeyboard.app.main.main;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreType;
import com.dramerio.redrawkeyboard.app.main.store.main.pager.ChildTabsFragment;

public class MainPagerAdapter extends FragmentStatePagerAdapter {

  protected Activity mActivity;
  private String mGoToTab;
  /**
   * This holds MainFragment's scroll argument; -1 means none was given.
   */
  private int mThemeId;

  public MainPagerAdapter(final FragmentManager fm) {
    super(fm);
  }

  public MainPagerAdapter(final FragmentManager fm, final Activity activity,
                          final int themeId) {
    super(fm);
    this.mActivity = activity;
    this.mThemeId = themeId;
  }

  public MainPagerAdapter(final FragmentManager fm, final Activity activity,
                          final int themeId, final String goToTab) {
    this(fm, activity, themeId);
    this.mGoToTab = goToTab;
  }

  @Override
  public Fragment getItem(final int position) {
    StoreType type;
    switch (position) {
      case MainFragment.TAB_PERSONALIZE:
        type = StoreType.PERSONALIZE;
        break;
      case MainFragment.TAB_STICKERS:
        type = StoreType.STICKER;
        break;
      // The default case is placed before TAB_THEMES and falls through, so any position outside
      // 0–2 produces a THEME page.
      default:
      case MainFragment.TAB_THEMES:
        type = StoreType.THEME;
        break;
    }

    // -1 picks the overload without an id. The id and mGoToTab do not depend on position, so every
    // page gets the same values.
    if (mThemeId == -1) {
      return ChildTabsFragment.newInstance(type, mGoToTab);
    } else {
      return ChildTabsFragment.newInstance(type, mGoToTab, mThemeId);
    }
  }

  /**
   * Titles come from string resources, and the personalize tab uses tab_main_more. Any other
   * position returns null.
   */
  @Override
  public CharSequence getPageTitle(final int position) {
    switch (position) {
      case MainFragment.TAB_THEMES:
        return mActivity.getResources().getString(R.string.tab_main_themes);
      case MainFragment.TAB_STICKERS:
        return mActivity.getResources().getString(R.string.tab_main_stickers);
      case MainFragment.TAB_PERSONALIZE:
        return mActivity.getResources().getString(R.string.tab_main_more);
      default:
        return null;
    }
  }

  @Override
  public int getCount() {
    // This count must match the three TAB_ constants used in getItem and getPageTitle.
    return 3;
  }

}
