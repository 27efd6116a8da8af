/*
 * Describes the personalize store section as three chips (wallpapers, fonts, sounds) with labels
 * from string resources. Each chip position maps to an online content fragment chosen by name. The
 * same position index drives the label array, getOnlineFragmentName and setupMainActivity, so the
 * three must keep the same order. Several lifecycle hooks are deliberately left empty.
 */
package com.dramerio.redrawkeyboard.app.main.store.personalize;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.app.main.MainActivity;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreItemActions;
import com.dramerio.redrawkeyboard.app.main.store.main.pager.ChildTabsFragment;
import com.dramerio.redrawkeyboard.app.main.store.personalize.online.PersonalizeContentFragmentOnline;

public class PersonalizeImplementation implements StoreItemActions {

    /**
     * The order here must match getOnlineFragmentName: index 0 is wallpapers, 1 is fonts and 2 is
     * sounds.
     */
    private final String[] mItems;

    public PersonalizeImplementation(Context context) {
        mItems = new String[] {
            context.getString(R.string.personalize_chip_wallpapers),
            context.getString(R.string.personalize_chip_fonts),
            context.getString(R.string.personalize_chip_sounds)
        };
    }

    @Override
    public String getChips(int i) {
        // There is no bounds check; an index outside 0..2 throws ArrayIndexOutOfBoundsException.
        return mItems[i];
    }

    @Override
    public int getTotalChips() {
        return mItems.length;
    }

    @Override
    public void setPosition(int position) {

    }

    @Override
    public Fragment createAndPlaceOnlineFragment(int position) {
        // Every position gets a fresh online fragment. Example: position 1 becomes
        // newInstance("fonts", this).
        return PersonalizeContentFragmentOnline.newInstance(getOnlineFragmentName(position), this);
    }

    @Override
    public Fragment goToPage(int position) {

        return createAndPlaceOnlineFragment(position);
    }

    @Override
    public void setupMainActivity(int position, MainActivity context) {
        // Fonts (1) and sounds (2) enable the keyboard button. Wallpapers (0) and any other value
        // disable it and also hide the keyboard.
        switch (position)
        {
            case 1:
            case 2:
                context.enableKeyboardFab();
                break;
            default:
                context.disableKeyboardFab();
                context.hideKeyboard();
        }
    }

    @Override
    public int getLocalPageIndex() {
        // -1 lies outside the chip range 0..2, so no position is a local page.
        return -1;
    }

    @Override
    public String getOnlineFragmentName(int position) {
        // Any position other than 0 or 1, including out-of-range values, maps to "sounds".
        switch (position)
        {
            case 0:
                return "wallpapers";
            case 1:
                return "fonts";
            default:
                return "sounds";
        }
    }

    @Override
    public void handleOnActivityCreated(MainActivity context, ChildTabsFragment fragment) {
        context.updateUi(true, false, true, false);
    }

    @Override
    public void handleOnDestroy(MainActivity context) {

    }

    @Override
    public void handleSetUserVisibleHint(MainActivity context, boolean isVisibleToUser) {

    }
}
