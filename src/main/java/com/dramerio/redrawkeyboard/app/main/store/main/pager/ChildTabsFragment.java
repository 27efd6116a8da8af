/*
 * Shows one store section (themes, stickers or personalize) as a tab strip over a swipeable pager.
 * The factory methods store the StoreType ordinal, an optional deep-link key and an optional
 * scroll position in the arguments. onCreateView uses the type to pick a StoreItemActions
 * implementation and a layout. onActivityCreated then builds the adapter with its own
 * implementation instance, binds the tabs and schedules the page the key asks for. Page changes
 * reach both mActions and the adapter, and visibility changes are forwarded to mActions.
 */
package com.dramerio.redrawkeyboard.app.main.store.main.pager;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.api.ToggleScrollableViewPager;
import com.dramerio.redrawkeyboard.app.main.MainActivity;
import com.dramerio.redrawkeyboard.app.main.main.MainFragment;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreItemActions;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreType;
import com.dramerio.redrawkeyboard.app.main.store.personalize.PersonalizeImplementation;
import com.dramerio.redrawkeyboard.app.main.store.stickers.StickerImplementation;
import com.dramerio.redrawkeyboard.app.main.store.themes.ThemesImplementation;

public class ChildTabsFragment extends Fragment {

    /**
     * Argument keys. The deep-link and scroll keys are passed as literal strings instead.
     */
    private static final String STORE_ITEM_TYPE = "store item type";
    private static final String STORE_ACTION_TYPE = "store action type";
    private ChildTabsViewPagerAdapter pagerAdapter;
    private ToggleScrollableViewPager viewPager;
    private TabLayout tabLayout;
    private View view;
    private MainActivity mActivity;
    private StoreItemActions mActions;

    public static ChildTabsFragment newInstance(StoreType storeType, String key) {
        ChildTabsFragment childTabsFragment = new ChildTabsFragment();
        Bundle args = new Bundle();
        args.putInt(STORE_ITEM_TYPE, storeType.ordinal());
        args.putString("select_extra_key", key);
        childTabsFragment.setArguments(args);
        return childTabsFragment;
    }

    public static ChildTabsFragment newInstance(StoreType storeType, String key, int scrollPosition) {
        ChildTabsFragment childTabsFragment = newInstance(storeType, key);
        // -1 means no scroll position, and the scroll key is then left out of the arguments.
        if (scrollPosition == -1) {
            return childTabsFragment;
        }
        Bundle args = childTabsFragment.getArguments();
        args.putInt("scroll_extra_key", scrollPosition);
        childTabsFragment.setArguments(args);
        return childTabsFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initLayout(inflater, container);
        return view;
    }

    private boolean isMoreFragment() {
        return getArguments() != null && getArguments().getInt(STORE_ITEM_TYPE) == StoreType.PERSONALIZE.ordinal();
    }

    private boolean isThemesFragment() {
        return getArguments() != null && getArguments().getInt(STORE_ITEM_TYPE) == StoreType.THEME.ordinal();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity = (MainActivity) getActivity();

        // mActions was created in initLayout during onCreateView, which runs before this callback,
        // so it is set by now.
        mActions.handleOnActivityCreated(mActivity, this);

        Integer page = null;
        boolean shouldShowKeyboard = false;
        if (getArguments() != null) {
            String key = getArguments().getString("select_extra_key");
            int storeType = getArguments().getInt(STORE_ITEM_TYPE);
            if (key != null) {
                // Only the custom page is restricted to the themes section. The other keys match
                // in any section, so "extra_go_to_fonts" selects page 1 in whichever pager this
                // is. For example, "extra_go_to_my_themes" gives page 2 and also asks for the
                // keyboard.
                if (storeType == StoreType.THEME.ordinal() && "extra_go_to_custom".equals(key)) {
                    page = 3;
                } else if ("extra_go_to_trending_themes".equals(key)) {
                    page = 0;
                } else if ("extra_go_to_premium_themes".equals(key)) {
                    shouldShowKeyboard = false;
                    page = 1;
                } else if ("extra_go_to_my_themes".equals(key)) {
                    shouldShowKeyboard = true;
                    page = 2;
                } else if ("extra_go_to_wallpapers".equals(key)) {
                    shouldShowKeyboard = false;
                    page = 0;
                } else if ("extra_go_to_fonts".equals(key)) {
                    shouldShowKeyboard = false;
                    page = 1;
                } else if ("extra_go_to_sounds".equals(key)) {
                    shouldShowKeyboard = false;
                    page = 2;
                } else if ("extra_go_to_trending_stickers".equals(key)) {
                    shouldShowKeyboard = false;
                    page = 0;
                }
            }
            if (page != null) {
                final int finalSelectedPage = page;
                final boolean finalOpenKeyboard = shouldShowKeyboard;
                // Posted rather than run now because viewPager is only assigned and given its
                // adapter further down in this same method. The runnable runs after this method
                // returns, when the pager is ready.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        viewPager.setCurrentItem(finalSelectedPage);
                        if (finalOpenKeyboard) {
                            MainActivity activity = (MainActivity) getActivity();
                            if (activity != null) {
                                activity.showKeyboard();
                            }
                        }
                    }
                });
            }
        }

        // Must come before setAdapter, since it assigns viewPager, tabLayout and pagerAdapter from
        // the already inflated view.
        initViews(getChildFragmentManager(), getContext());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);


        // Replaces each default tab label with the adapter's custom_tab view. Tab 0's view is
        // marked selected by hand because the pager starts on page 0.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tabItem = tabLayout.getTabAt(i);
            if (tabItem != null) {
                tabItem.setCustomView(pagerAdapter.getTabView(i));
                if (i == 0) {
                    if (tabItem.getCustomView() != null) {
                        tabItem.getCustomView().setSelected(true);
                    }
                }
            }
        }

        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {

                // mActions updates the activity for the new page, then the adapter records the
                // index and logs the screen.
                mActions.setupMainActivity(position, mActivity);
                pagerAdapter.onPageSelected(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initLayout(LayoutInflater inflater, ViewGroup container) {
        // Assumes arguments exist, as newInstance always sets them. Any type other than THEME or
        // STICKER falls through to personalize.
        if (getArguments().getInt(STORE_ITEM_TYPE) == StoreType.THEME.ordinal()) {
            mActions = new ThemesImplementation(getContext());
            view = inflater.inflate(R.layout.screen_slide_themes_pager, container, false);
        } else if (getArguments().getInt(STORE_ITEM_TYPE) == StoreType.STICKER.ordinal()) {
            mActions = new StickerImplementation(getContext());
            view = inflater.inflate(R.layout.screen_slide_stickers_pager, container, false);
        } else {
            mActions = new PersonalizeImplementation(getContext());
            view = inflater.inflate(R.layout.screen_slide_personalize_pager, container, false);
        }
    }

    private void initViews(FragmentManager childManager, Context context) {

        // The parent fragment must be a MainFragment, or this cast throws. The adapter reads the
        // selected main tab from it when tracking.
        MainFragment parentFragment = (MainFragment) getParentFragment();

        if (getArguments().getInt(STORE_ITEM_TYPE) == StoreType.THEME.ordinal()) {
            this.viewPager = view.findViewById(R.id.pager_themes);
            this.tabLayout = view.findViewById(R.id.tab_layout_themes);
            this.pagerAdapter = new ChildTabsViewPagerAdapter(childManager, context, new ThemesImplementation(context), parentFragment, StoreType.THEME);
        } else if (getArguments().getInt(STORE_ITEM_TYPE) == StoreType.STICKER.ordinal()) {
            this.viewPager = view.findViewById(R.id.pager_stickers);
            this.tabLayout = view.findViewById(R.id.tab_layout_stickers);
            // On phones the sticker and personalize tabs are fixed-width and centred; tablets keep
            // the layout's own tab settings. The themes tabs are never changed here.
            if (!getResources().getBoolean(R.bool.is_tablet_device)) {
                tabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);
                tabLayout.setTabMode(TabLayout.MODE_FIXED);
            }
            this.pagerAdapter = new ChildTabsViewPagerAdapter(childManager, context, new StickerImplementation(context), parentFragment, StoreType.STICKER);
        } else {
            this.viewPager = view.findViewById(R.id.pager_personalize);
            this.tabLayout = view.findViewById(R.id.tab_layout_personalize);
            if (!getResources().getBoolean(R.bool.is_tablet_device)) {
                tabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);
                tabLayout.setTabMode(TabLayout.MODE_FIXED);
            }
            this.pagerAdapter = new ChildTabsViewPagerAdapter(childManager, context, new PersonalizeImplementation(context), parentFragment, StoreType.PERSONALIZE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports visible whenever the fragment resumes, whatever the last visibility hint was.
        mActions.handleSetUserVisibleHint(mActivity, true);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before onCreateView has created mActions, and mActivity is null
        // until onActivityCreated.
        if (mActions != null) {
            mActions.handleSetUserVisibleHint(mActivity, isVisibleToUser);
        }
    }

    /**
     * Logs only while the main fragment is shown and the activity is in the foreground. A running
     * onboarding tutorial suppresses logging unless checkTutorialRun is true.
     */
    public void trackScreen(boolean checkTutorialRun) {
        if (mActivity.showsMainFragment() && mActivity.isForegroundActivity() && (!mActivity.getOnbordingManager().isTutorialRunning() || checkTutorialRun)) {
            pagerAdapter.trackScreen();
        }
    }
}
