/*
 * Supplies the themes section of the store: four chip labels and, for each tab position, the
 * fragment and activity state that go with it. Positions 0 and 1 open online lists named
 * "trending" and "premium", position 2 the installed themes and position 3 the custom themes. The
 * same numbering drives the chip text, goToPage and setupMainActivity, so reordering the labels
 * means changing all three. The instance passes itself to every fragment it creates so those
 * fragments can call back into it.
 */
package com.dramerio.redrawkeyboard.app.main.store.themes;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.app.main.MainActivity;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreItemActions;
import com.dramerio.redrawkeyboard.app.main.store.main.pager.ChildTabsFragment;
import com.dramerio.redrawkeyboard.app.main.store.themes.custom.ThemesContentFragmentCustom;
import com.dramerio.redrawkeyboard.app.main.store.themes.local.ThemesContentFragmentLocal;
import com.dramerio.redrawkeyboard.app.main.store.themes.online.ThemesContentFragmentOnline;

public class ThemesImplementation implements StoreItemActions
{
    private int mPosition;
    /**
     * Chip labels in tab order; each label's index is the position that goToPage and
     * setupMainActivity receive.
     */
    private final String[] mItems;

    public ThemesImplementation(Context context)
    {
        mItems = new String[]{
                context.getString(R.string.themes_chip_trending),
                context.getString(R.string.themes_chip_premium),
                context.getString(R.string.themes_chip_your_themes),
                context.getString(R.string.themes_chip_custom)
        };
    }

    @Override
    public String getChips(int position)
    {
        // Throws ArrayIndexOutOfBoundsException for any position outside 0 to 3.
        return mItems[position];
    }

    @Override
    public int getTotalChips()
    {
        return mItems.length;
    }

    @Override
    public Fragment createAndPlaceOnlineFragment(int position)
    {
        return ThemesContentFragmentOnline.newInstance(getOnlineFragmentName(position), this);
    }

    @Override
    public Fragment goToPage(int position)
    {
        if (position == getLocalPageIndex())
        {
            return ThemesContentFragmentLocal.newInstance(this);
        }
        else if (position == 3)
        {
            return ThemesContentFragmentCustom.newInstance(this);
        }
        else
        {
            return createAndPlaceOnlineFragment(position);
        }
    }

    @Override
    public void setupMainActivity(int position, MainActivity mainActivity)
    {
        // The keyboard button is offered only on the installed and custom pages; every other page
        // also closes the keyboard.
        if (position == 2 || position == 3)
        {
            mainActivity.enableKeyboardFab();
        }
        else
        {
            mainActivity.disableKeyboardFab();
            mainActivity.hideKeyboard();
        }
    }

    @Override
    public void handleOnActivityCreated(MainActivity activity, ChildTabsFragment fragment)
    {
        activity.updateUi(true, true, true, false);
        // A scroll_extra_key argument opens the keyboard once; removing it stops a later call with
        // the same arguments from opening it again.
        if (fragment.getArguments().getInt("scroll_extra_key", -1) != -1)
        {
            activity.showKeyboard();
            fragment.getArguments().remove("scroll_extra_key");
        }
    }

    @Override
    public void handleSetUserVisibleHint(MainActivity mainActivity, boolean isVisibleToUser)
    {

    }

    @Override
    public void handleOnDestroy(MainActivity mainActivity)
    {
        // Passing null clears the show-menu listener the activity holds.
        if (mainActivity != null) mainActivity.addShowMenuListener(null);
    }

    @Override
    public void setPosition(int position)
    {
        this.mPosition = position;
    }

    @Override
    public int getLocalPageIndex()
    {
        return 2;
    }

    @Override
    public String getOnlineFragmentName(int position)
    {
        switch (position)
        {
            case 0:
                return "trending";
            // Default shares the premium branch, so every position other than 0, including 2 and
            // 3, yields "premium".
            default:
            case 1:
                return "premium";
        }
    }
}
