/*
 * Sticker store's StoreItemActions: two chips, trending and your stickers, whose labels come from
 * string resources. goToPage sends position 1, the local page index, to the installed-stickers
 * fragment and any other position to a new online stickers fragment. On setup the activity's
 * keyboard button is disabled and the keyboard hidden; handleOnActivityCreated passes fixed flags
 * to updateUi. handleOnDestroy, handleSetUserVisibleHint and setPosition do nothing.
 */
package com.dramerio.redrawkeyboard.app.main.store.stickers;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.app.main.MainActivity;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreItemActions;
import com.dramerio.redrawkeyboard.app.main.store.main.pager.ChildTabsFragment;
import com.dramerio.redrawkeyboard.app.main.store.stickers.local.StickersContentFragmentLocal;
import com.dramerio.redrawkeyboard.app.main.store.stickers.online.StickersContentFragmentOnline;

public class StickerImplementation implements StoreItemActions {

    /**
     * Chip labels indexed by page position: 0 is trending and 1 is your stickers, matching
     * getLocalPageIndex() of 1.
     */
    private final String[] mItems;

    public StickerImplementation(Context context) {
        this.mItems = new String[]{
                context.getString(R.string.stickers_chip_trending),
                context.getString(R.string.stickers_chip_your)
        };
    }

    @Override
    public String getChips(int position) {
        // Positions outside 0..1 throw ArrayIndexOutOfBoundsException.
        return mItems[position];
    }

    @Override
    public int getTotalChips() {
        return mItems.length;
    }

    @Override
    public Fragment createAndPlaceOnlineFragment(int position) {
        // position is not used: each call returns a new StickersContentFragmentOnline with no
        // arguments.
        return new StickersContentFragmentOnline();
    }

    @Override
    public Fragment goToPage(int position) {

        // Position 1 gives the local fragment, which gets this object through its arguments;
        // position 0 gives the online one.
        if (position == getLocalPageIndex()) {
            return StickersContentFragmentLocal.newInstance(this);
        } else {
            return createAndPlaceOnlineFragment(position);
        }
    }

    @Override
    public void setupMainActivity(int position, MainActivity activity) {
        activity.disableKeyboardFab();
        activity.hideKeyboard();
    }

    @Override
    public void handleOnActivityCreated(MainActivity activity, ChildTabsFragment childTabsFragment) {
        activity.updateUi(true, false, true, false);
    }

    @Override
    public void handleOnDestroy(MainActivity activity) {

    }

    /**
     * The tab which is local.
     */
    @Override
    public int getLocalPageIndex() {
        return 1;
    }

    @Override
    public String getOnlineFragmentName(int position) {
        // Position 0 maps to "premium" and every other position to "trending".
        switch (position) {
            case 0:
                return "premium";
            default:
                return "trending";
        }
    }

    @Override
    public void handleSetUserVisibleHint(MainActivity activity, boolean isVisibleToUser) {

    }

    @Override
    public void setPosition(int position) {

    }
}
