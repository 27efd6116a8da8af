/*
 * Hosts the three-tab main pager (themes, stickers, personalize), built by MainPagerAdapter from
 * this fragment's arguments, and reacts when the user moves between tabs. Arguments come from one
 * of two factories: an int scroll target or a string select key. onActivityCreated maps the select
 * key to a top tab and posts the switch, updates the activity UI, and then registers listeners on
 * the inherited mViewPager and mTabLayout. Page selection turns the activity's keyboard fab on or
 * off based on the top tab and the nested child pager. Screen tracking is passed on to each
 * ChildTabsFragment child.
 */
package com.dramerio.redrawkeyboard.app.main.main;

import android.os.Bundle;
import android.os.Handler;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.google.android.material.tabs.TabLayout;
import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.api.OnPageChangeAdapter;
import com.dramerio.redrawkeyboard.api.ToggleScrollableViewPager;
import com.dramerio.redrawkeyboard.api.components.TabsFragment;
import com.dramerio.redrawkeyboard.app.main.MainActivity;
import com.dramerio.redrawkeyboard.app.main.store.main.pager.ChildTabsFragment;

import java.util.List;

public class MainFragment extends TabsFragment {

  /**
   * Tab indices are not in declaration order (themes 0, stickers 1, personalize 2), and
   * MainPagerAdapter uses the same constants for page content and titles, so they must stay in
   * step.
   */
  public static final int TAB_THEMES = 0;
  public static final int TAB_PERSONALIZE = 2;
  public static final int TAB_STICKERS = 1;

  public static final String ARG_SCROLL = "scroll_extra_key";

  public static final String ARG_SELECT = "select_extra_key";

  /**
   * Create a new instance of {@link MainFragment}. Sets arguments.
   */
  public static MainFragment newInstance(int scrollTo) {

    MainFragment mainFragment;

    // A value of -1 means no scroll target: no arguments are set, so getAdapter passes startTab -1
    // and the adapter uses the overload without a theme id.
    if (scrollTo == -1) {
      mainFragment = new MainFragment();
    } else {
      mainFragment = new MainFragment();

      Bundle arg = new Bundle();
      arg.putInt(ARG_SCROLL, scrollTo);
      mainFragment.setArguments(arg);
    }

    return mainFragment;
  }

  /**
   * Only ARG_SELECT is stored, so getAdapter reads ARG_SCROLL as its default -1.
   */
  public static MainFragment newInstance(String selectTo) {
    MainFragment mainFragment;

    mainFragment = new MainFragment();

    Bundle arg = new Bundle();
    arg.putString(ARG_SELECT, selectTo);
    mainFragment.setArguments(arg);

    return mainFragment;
  }

  private MainActivity mActivity;

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // A key of -1 means the pager stays on whatever tab it starts on.
    final int key;

    if (getArguments() != null) {
      String extraKey = getArguments().getString(ARG_SELECT);

      if (extraKey == null) {
        key = -1;
      } else {
        // The wallpapers, fonts and sounds keys all land on the personalize tab, so
        // "extra_go_to_fonts" gives key 2. Any unknown string gives -1. The adapter also receives
        // the string itself through getAdapter.
        switch (extraKey) {
          case "extra_go_to_trending_stickers":
            key = TAB_STICKERS;
            break;
          case "extra_go_to_wallpapers":
            key = TAB_PERSONALIZE;
            break;
          case "extra_go_to_fonts":
            key = TAB_PERSONALIZE;
            break;
          case "extra_go_to_sounds":
            key = TAB_PERSONALIZE;
            break;
          default:
            key = -1;
            break;
        }
      }
    } else {
      key = -1;
    }

    if (key != -1) {
      // The switch is posted to a Handler so it runs after this callback returns, not inside it.
      new Handler().post(new Runnable() {
        @Override
        public void run() {
          mViewPager.setCurrentItem(key);
        }
      });
    }

    ((MainActivity) getActivity()).updateUi(true, false, true, false);

    // The listeners are registered before the posted switch runs, so if that switch changes the
    // page, onPageSelected sees it.
    addOnPageChangeListener();
  }

  /**
   * Add a page change listener that updates the keyboard fab and a tab listener that shows
   * interstitials.
   */
  protected void addOnPageChangeListener() {
    mViewPager.addOnPageChangeListener(new OnPageChangeAdapter() {
      @Override
      public void onPageSelected(int position) {
        // mActivity is refreshed on every selection. The tab listener below acts only after this
        // has run at least once.
        mActivity = (MainActivity) getActivity();

        if (mActivity == null) {
          return;
        }

        if (position == TAB_THEMES) {
          checkThemeChildTabSelected();
        } else if (position == TAB_STICKERS) {
          mActivity.disableKeyboardFab();
          mActivity.hideKeyboard();
        } else if (position == TAB_PERSONALIZE) {
          checkPersonalizeChildTabSelected();
        } else {
          mActivity.disableKeyboardFab();
        }

        trackScreen(false);
      }
    });

    // This extends ViewPagerOnTabSelectedListener so that tab taps still move the pager. Only
    // leaving the stickers or personalize tab shows an interstitial; leaving themes does nothing.
    mTabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mViewPager) {
      @Override
      public void onTabUnselected(TabLayout.Tab tab) {
        if (mActivity != null) {
          switch (tab.getPosition()) {
            case TAB_PERSONALIZE:
              mActivity.showInterstitial("open-store", null);
              break;

            case TAB_STICKERS:
              mActivity.showInterstitial("open-store", null);
              break;

            default:
              break;
          }
        }
      }
    });
  }

  public int getSelectedTabIndex() {
    return mViewPager.getCurrentItem();
  }

  /**
   * The fab is enabled only when the nested personalize pager is on child page 1 or 2. If that
   * pager is not in the view tree, the fab state is left unchanged. This relies on mActivity being
   * set by onPageSelected before the call.
   */
  protected void checkPersonalizeChildTabSelected() {
    ToggleScrollableViewPager viewPager = mRoot.findViewById(R.id.pager_personalize);
    if (viewPager == null) {
      return;
    }

    final int selected = viewPager.getCurrentItem();
    if (selected == 1 || selected == 2) {
      mActivity.enableKeyboardFab();
    } else {
      mActivity.disableKeyboardFab();
      mActivity.hideKeyboard();
    }
  }

  /**
   * This works like the personalize check, but the fab is enabled for themes child pages 2 or 3.
   */
  private void checkThemeChildTabSelected() {
    ToggleScrollableViewPager viewPager = mRoot.findViewById(R.id.pager_themes);
    if (viewPager == null) {
      return;
    }

    final int current = viewPager.getCurrentItem();
    if (current == 2 || current == 3) {
      mActivity.enableKeyboardFab();
    } else {
      mActivity.disableKeyboardFab();
      mActivity.hideKeyboard();
    }
  }

  @Override
  public void onResume() {
    super.onResume();

    // Tracking runs 200 ms after resume rather than inline, with the same false flag that
    // onPageSelected passes.
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        trackScreen(false);
      }
    }, 200);
  }

  /**
   * Send tracking screen events. Goes through all the child fragments and lets each
   * {@link ChildTabsFragment} track its screen.
   */
  public void trackScreen(boolean isScreenTrackingEnabled) {
    // Tracking is skipped when the activity is not showing this fragment. A null activity is not
    // skipped here and falls through to the isAdded check.
    if (getActivity() != null && !((MainActivity) getActivity()).showsMainFragment()) {
      return;
    }

    if (isAdded()) {
      List<Fragment> fragments = getChildFragmentManager().getFragments();
      if (fragments != null) {
        for (Fragment fragment : fragments) {
          // Children that are not a ChildTabsFragment are ignored; each ChildTabsFragment handles
          // its own tracking.
          if (fragment != null && fragment instanceof ChildTabsFragment) {
            ((ChildTabsFragment) fragment).trackScreen(isScreenTrackingEnabled);
          }
        }
      }
    }
  }

  @Override
  protected FragmentStatePagerAdapter getAdapter() {
    // startTab stays -1 when there are no arguments, and also for newInstance(String), which never
    // stores ARG_SCROLL.
    int startTab = -1;
    String selectTabString = null;

    if (getArguments() != null) {
      startTab = getArguments().getInt(ARG_SCROLL, -1);
      selectTabString = getArguments().getString(ARG_SELECT);
    }

    MainPagerAdapter adapter;

    // The four-argument constructor is used only when a select key exists; otherwise the adapter's
    // mGoToTab stays null.
    if (selectTabString != null) {
      adapter = new MainPagerAdapter(getChildFragmentManager(), getActivity(), startTab, selectTabString);
    } else {
      adapter = new MainPagerAdapter(getChildFragmentManager(), getActivity(), startTab);
    }

    return adapter;
  }

  public void updateToTab(final int position) {
    mViewPager.setCurrentItem(position);
  }
}
