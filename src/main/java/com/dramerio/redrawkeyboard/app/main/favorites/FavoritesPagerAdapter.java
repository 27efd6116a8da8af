/*
 * Maps favorites tab positions to a new fragment on each call: 0 gives themes, 1 stickers and 2
 * personalize. The inherited mActivity is set right after the super constructor.
 */
package com.dramerio.redrawkeyboard.app.main.favorites;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.dramerio.redrawkeyboard.app.main.main.MainPagerAdapter;

public class FavoritesPagerAdapter extends MainPagerAdapter {

    public FavoritesPagerAdapter(FragmentManager fm, Activity activity) {
        super(fm);
        mActivity = activity;
    }

    @Override
    public Fragment getItem(int position) {

        switch (position) {
            case 0:
            // default shares case 0, so any other position, such as 3 or -1, also gives the themes
            // tab.
            default:
                return new FavoriteThemesFragment();
            case 1:
                return new FavoriteStickersFragment();
            case 2:
                return new FavoritePersonalizeFragment();
        }
    }
}
