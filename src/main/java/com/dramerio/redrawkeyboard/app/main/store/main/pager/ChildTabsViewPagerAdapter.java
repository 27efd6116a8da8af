/*
 * Adapts a StoreItemActions object to a ViewPager by taking the page count, titles and page
 * fragments from it. It also keeps the selected page index, which it uses to log an analytics
 * screen path. That path is built from the section name and the current tab's label. When the
 * themes section switches to page 2, it may show a rating dialog once. This happens only if the
 * app was installed within the last day, and a shared-preferences flag records that the dialog was
 * shown.
 */
package com.dramerio.redrawkeyboard.app.main.store.main.pager;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.analytics.Analytics;
import com.dramerio.redrawkeyboard.app.dialogs.RatingDialogHelper;
import com.dramerio.redrawkeyboard.app.main.MainActivity;
import com.dramerio.redrawkeyboard.app.main.main.MainFragment;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreItemActions;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreType;
import com.dramerio.redrawkeyboard.app.main.store.themes.ThemesImplementation;
import com.dramerio.redrawkeyboard.utils.ContextUtils;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class ChildTabsViewPagerAdapter extends FragmentPagerAdapter {

    private final StoreType mStoreType;
    private final MainActivity mActivity;
    private TextView tv;
    private StoreItemActions mActions;
    private Context context;
    private MainFragment mMainFragment;
    private RatingDialogHelper dialogRateUs;

    private int mCurrentItem = 0;

    public ChildTabsViewPagerAdapter(FragmentManager fm, Context context, StoreItemActions actions, MainFragment mainFragment, StoreType storeType) {
        super(fm);
        this.context = context;
        this.mActions = actions;
        this.mMainFragment = mainFragment;
        this.mStoreType = storeType;
        // Taken once at construction from the main fragment's current activity.
        this.mActivity = (MainActivity) mainFragment.getActivity();
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls getItem only when a page fragment is not already held by the
        // FragmentManager. So setPosition tracks the last page created, not necessarily the one on
        // screen.
        mActions.setPosition(position);
        return mActions.goToPage(position);
    }

    @Override
    public int getCount() {
        return mActions.getTotalChips();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mActions.getChips(position);
    }

    public View getTabView(int position) {
        // Inflated without a parent. tv is overwritten on each call, so it ends up holding the
        // last tab's text view.
        View v = LayoutInflater.from(context).inflate(R.layout.custom_tab, null);
        tv = v.findViewById(R.id.textView);
        tv.setText(mActions.getChips(position));
        return v;
    }

    public void trackScreen() {
        // Only the section matching the selected main tab logs: index 0 is themes, 1 is stickers
        // and 2 is personalize. For example, the stickers adapter returns at the second check
        // while tab 0 is selected. Indexes outside 0 to 2 pass all three checks.
        if (mMainFragment.getSelectedTabIndex() == 1 &&
                mStoreType != StoreType.STICKER) return;

        if (mMainFragment.getSelectedTabIndex() == 0 &&
                mStoreType != StoreType.THEME) return;

        if (mMainFragment.getSelectedTabIndex() == 2 &&
                mStoreType != StoreType.PERSONALIZE) return;

        ArrayList<String> deeperPaths = new ArrayList<>();

        switch (mStoreType) {
            case THEME:
                deeperPaths.add("themes");
                // The sub-path is chosen by matching the current tab label against localized
                // strings. The premium tab gives ["themes", "premium"], and an unmatched label
                // logs just ["themes"].
                String currentChip = mActions.getChips(getCurrentItem());
                if (currentChip.equals(mActivity.getString(R.string.themes_chip_premium))) {
                    deeperPaths.add("premium");
                } else if (currentChip.equals(mActivity.getString(R.string.themes_chip_trending))) {
                    deeperPaths.add("trending");
                } else if (currentChip.equals(mActivity.getString(R.string.themes_chip_your_themes))) {
                    deeperPaths.add("your-themes");
                } else if (currentChip.equals(mActivity.getString(R.string.themes_chip_custom))) {
                    deeperPaths.add("custom-themes");
                }
                break;
            case STICKER:
                deeperPaths.add("stickers");
                String chip = mActions.getChips(getCurrentItem());
                if (chip.equals(mActivity.getString(R.string.stickers_chip_trending))) {
                    deeperPaths.add("trending");
                } else if (chip.equals(mActivity.getString(R.string.stickers_chip_your))) {
                    deeperPaths.add("your-stickers");
                }
                break;
            case PERSONALIZE:
                deeperPaths.add("personalize");
                chip = mActions.getChips(getCurrentItem());
                if (chip.equals(mActivity.getString(R.string.personalize_chip_wallpapers))) {
                    deeperPaths.add("wallpapers");
                } else if (chip.equals(mActivity.getString(R.string.personalize_chip_fonts))) {
                    deeperPaths.add("fonts");
                } else if (chip.equals(mActivity.getString(R.string.personalize_chip_sounds))) {
                    deeperPaths.add("sounds");
                }
                break;
            default:
                // Thrown for any StoreType other than the three handled above.
                throw new IllegalStateException();
        }

        Analytics.getInstance().logScreen(deeperPaths);
    }

    public void onPageSelected(int index) {
        // Stored before trackScreen so the log uses the newly selected page.
        mCurrentItem = index;

        if (mActions instanceof ThemesImplementation &&
                index == 2) { // 2 is the My Themes page
            boolean isRecentlyInstalled;
            long installDateMilis = ContextUtils.getFirstInstallTime(mActivity);

            // Counts as recent when installed less than 24 hours ago, or when the install time is
            // 0. For example, an install 30 hours ago is not recent.
            if (System.currentTimeMillis() - installDateMilis < TimeUnit.DAYS.toMillis(1) ||
                    installDateMilis == 0) {
                isRecentlyInstalled = true;
            } else {
                isRecentlyInstalled = false;
            }

            if (isFirstTimeEntered() && isRecentlyInstalled) {
                // The flag is written before the dialog is shown, so this branch fires at most
                // once per stored preference.
                setFirstTimeEntered();
                dialogRateUs = new RatingDialogHelper(mActivity);
                dialogRateUs.show();
            }

        }

        trackScreen();
    }

    private boolean isFirstTimeEntered() {
        SharedPreferences sharedPreferences = RatingDialogHelper.getSharedPrefs(context);
        // A missing value (-1) and 0 both mean the dialog has not been shown yet.
        // setFirstTimeEntered writes 1, and apply saves it in the background.
        return sharedPreferences.getInt("display_rate_us_first_time", -1) == -1 ||
                sharedPreferences.getInt("display_rate_us_first_time", -1) == 0;
    }

    private void setFirstTimeEntered() {
        SharedPreferences.Editor editor = RatingDialogHelper.getSharedPrefs(context).edit();
        editor.putInt("display_rate_us_first_time", 1).apply();
    }

    public int getCurrentItem() {
        return this.mCurrentItem;
    }
}
