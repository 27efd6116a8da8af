package com.dramerio.redrawkeyboard;

import android.app.Application;

import com.dramerio.redrawkeyboard.app.main.OnlineStoreLoader;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreItemInfo;
import com.dramerio.redrawkeyboard.cashier.CashierManager;
import com.dramerio.redrawkeyboard.favorites.FavoritesManager;
import com.dramerio.storeserver.StoreServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A favourite from the store catalogue toggles, is kept, and reaches the store server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FavoritesTest {

    private static final String[] MANAGERS = {
            "com.dramerio.redrawkeyboard.RedrawPreferences",
            "com.dramerio.redrawkeyboard.favorites.FavoritesManager",
            "com.dramerio.redrawkeyboard.cashier.CashierManager",
            "com.dramerio.redrawkeyboard.app.main.OnlineStoreLoader",
            "com.dramerio.redrawkeyboard.app.googleapi.GoogleApiHelper"};

    private StoreServer mServer;
    private volatile List<StoreItemInfo> mLiked;
    private volatile List<StoreItemInfo> mThemes;
    // held strongly: the manager keeps its listeners weakly
    private final FavoritesManager.LikeListener mListener = list -> mLiked = list;

    /** Starts the managers in RedrawApplication's order. */
    private void startApp() {
        Application app = RuntimeEnvironment.getApplication();
        CoreTestSupport.clearSingletons(MANAGERS);
        RedrawPreferences.initialize(app);
        FavoritesManager.initialize(app);
        CashierManager.initialize(app);
        OnlineStoreLoader.initialize(app);
        FavoritesManager.getInstance().addLikeListener(mListener);
    }

    @Before
    public void setUp() throws Exception {
        mServer = CoreTestSupport.startStoreServer();
        startApp();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /** The chip's items as the store screens get them from the bundled catalogue. */
    private void loadThemes(final String chip) throws Exception {
        mThemes = null;
        OnlineStoreLoader.getInstance().getThemes(0, chip, new OnlineStoreLoader.Callback() {
            @Override
            public void onCallback(List<StoreItemInfo> items) {
                mThemes = items;
            }

            @Override
            public String getType() {
                return chip;
            }
        });
        CoreTestSupport.waitFor(() -> mThemes != null);
    }

    @Test
    public void favouriteTogglesIsKeptAndReachesTheServer() throws Exception {
        loadThemes("trending");
        StoreItemInfo ocean = mThemes.get(0);
        assertEquals(2001, ocean.id);
        assertFalse(ocean.isLiked);

        ocean.reverseLike();
        FavoritesManager.getInstance().toggleItemLike(ocean);
        assertTrue(FavoritesManager.getInstance().isItemLiked(2001));
        CoreTestSupport.waitFor(() -> mLiked != null);
        assertEquals(1, mServer.getLikes(2001));
        assertEquals(2001, mLiked.get(0).id);

        // kept over a restart, and the catalogue shows it liked
        startApp();
        assertTrue(FavoritesManager.getInstance().isItemLiked(2001));
        loadThemes("trending");
        ocean = mThemes.get(0);
        assertTrue(ocean.isLiked);

        mLiked = null;
        ocean.reverseLike();
        FavoritesManager.getInstance().toggleItemLike(ocean);
        assertFalse(FavoritesManager.getInstance().isItemLiked(2001));
        CoreTestSupport.waitFor(() -> mLiked != null);
        assertTrue(mLiked.isEmpty());
        assertEquals(0, mServer.getLikes(2001));
    }

    @Test
    public void aLikeWithoutTheServerStaysLocal() throws Exception {
        mServer.stop();
        loadThemes("premium");
        StoreItemInfo gold = mThemes.get(0);
        assertEquals(2101, gold.id);
        assertTrue(gold.isPremium);

        gold.reverseLike();
        FavoritesManager.getInstance().toggleItemLike(gold);
        Thread.sleep(300);
        assertTrue(FavoritesManager.getInstance().isItemLiked(2101));
        assertEquals(null, mLiked);
        mServer = CoreTestSupport.startStoreServer();
    }
}
