/*
 * Declares what a store tab plugs into the shared pager: chip titles and count, creation of the
 * page behind each chip, and hooks that receive the MainActivity on activity creation, destruction
 * and visibility changes. Because implementations travel inside a Bundle through Java
 * serialization, every field they hold must be serializable as well.
 */
package com.dramerio.redrawkeyboard.app.main.store.main;

import androidx.fragment.app.Fragment;

import com.dramerio.redrawkeyboard.app.main.MainActivity;
import com.dramerio.redrawkeyboard.app.main.store.main.pager.ChildTabsFragment;

import java.io.Serializable;

/**
 * What one store tab does: its chips, the page for each chip and how the main screen follows the
 * selected page. Handed to the pages in their arguments, so it is Serializable.
 */
public interface StoreItemActions extends Serializable {
    String getChips(int position);

    int getTotalChips();

    void setPosition(int position);

    Fragment createAndPlaceOnlineFragment(int position);

    Fragment goToPage(int position);

    void setupMainActivity(int position, MainActivity activity);

    int getLocalPageIndex();

    String getOnlineFragmentName(int position);

    void handleOnActivityCreated(MainActivity activity, ChildTabsFragment fragment);

    void handleOnDestroy(MainActivity activity);

    void handleSetUserVisibleHint(MainActivity activity, boolean isVisibleToUser);
}
