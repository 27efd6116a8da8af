/*
 * Exercises liking a catalogue item. It loads a chip's items through OnlineStoreLoader, flips the
 * item's like flag and hands the item to FavoritesManager, then checks the manager's state, the
 * like count the server records and the list delivered to the registered listener. A simulated
 * restart shows that the like is read back from storage and that the reloaded catalogue marks the
 * item as liked. A second test stops the server first and shows that the like is still recorded
 * locally while no listener update arrives.
 */
package com.dramerio.redrawkeyboard;

import com.dramerio.redrawkeyboard.app.main.OnlineStoreLoader;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreItemInfo;
import com.dramerio.redrawkeyboard.favorites.FavoritesManager;
import com.dramerio.storeserver.StoreServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A favourite from the store catalogue toggles, is kept, and reaches the store server. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

    private StoreServer mServer;
    /**
     * Volatile because the callbacks that write these fields may run on another thread while the
     * test thread polls them in waitFor.
     */
    private volatile List<StoreItemInfo> mLiked;
    private volatile List<StoreItemInfo> mThemes;
    // held strongly: the manager keeps its listeners weakly
    private final FavoritesManager.LikeListener mListener = list -> mLiked = list;

    /** A restart of the app (RedrawApplication starts the managers again). */
    private void restartApp() {
        CoreTestSupport.restartApp();
        // The restart built a new manager with no listeners, so the listener is registered again.
        FavoritesManager.getInstance().addLikeListener(mListener);
    }

    @Before
    public void setUp() throws Exception {
        mServer = CoreTestSupport.startStoreServer();
        // Registered on the instance the application just created; after any restart it must be
        // added again.
        FavoritesManager.getInstance().addLikeListener(mListener);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /** The chip's items as the store screens get them from the bundled catalogue. */
    private void loadThemes(final String chip) throws Exception {
        // Reset so that waitFor waits for this load, not for a list left over from an earlier one.
        mThemes = null;
        OnlineStoreLoader.getInstance().getThemes(0, chip, new OnlineStoreLoader.Callback() {
            @Override
            public void onCallback(List<StoreItemInfo> items) {
                mThemes = items;
            }

            @Override
            public String getType() {
                // Reports the same chip that was requested.
                return chip;
            }
        });
        CoreTestSupport.waitFor(() -> mThemes != null);
    }

    @Test
    public void favouriteTogglesIsKeptAndReachesTheServer() throws Exception {
        loadThemes("trending");
        // The first trending item is the one with id 2001, and it starts unliked.
        StoreItemInfo ocean = mThemes.get(0);
        assertEquals(2001, ocean.id);
        assertFalse(ocean.isLiked);

        // The item's own flag is flipped before the manager is told, in the same order for both
        // the like and the unlike.
        ocean.reverseLike();
        FavoritesManager.getInstance().toggleItemLike(ocean);
        assertTrue(FavoritesManager.getInstance().isItemLiked(2001));
        // The listener's list arrives only after the server update, so by then the server count
        // can be checked.
        CoreTestSupport.waitFor(() -> mLiked != null);
        assertEquals(1, mServer.getLikes(2001));
        assertEquals(2001, mLiked.get(0).id);

        // kept over a restart, and the catalogue shows it liked
        restartApp();
        assertTrue(FavoritesManager.getInstance().isItemLiked(2001));
        loadThemes("trending");
        ocean = mThemes.get(0);
        assertTrue(ocean.isLiked);

        // Cleared so that the wait below sees the notification for the unlike, not the earlier
        // one.
        mLiked = null;
        ocean.reverseLike();
        FavoritesManager.getInstance().toggleItemLike(ocean);
        assertFalse(FavoritesManager.getInstance().isItemLiked(2001));
        CoreTestSupport.waitFor(() -> mLiked != null);
        // After the unlike, the listener gets an empty list and the server count is back at 0.
        assertTrue(mLiked.isEmpty());
        assertEquals(0, mServer.getLikes(2001));
    }

    @Test
    public void aLikeWithoutTheServerStaysLocal() throws Exception {
        // Stopped before loading, so the catalogue load and the like both happen without a server.
        mServer.stop();
        loadThemes("premium");
        StoreItemInfo gold = mThemes.get(0);
        assertEquals(2101, gold.id);
        assertTrue(gold.isPremium);

        gold.reverseLike();
        FavoritesManager.getInstance().toggleItemLike(gold);
        // There is no event to wait for here, so a fixed pause gives any listener callback time to
        // arrive before the test checks that none did.
        Thread.sleep(300);
        assertTrue(FavoritesManager.getInstance().isItemLiked(2101));
        assertEquals(null, mLiked);
        // Started again so that tearDown has a running server to stop.
        mServer = CoreTestSupport.startStoreServer();
    }
}
