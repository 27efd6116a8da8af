/*
 * Every main screen shares one placeholder. showFragment swaps the fragment, records which drawer
 * item (or 0) is shown, and syncs the checked item and toolbar title. Intents, drawer taps, the
 * gift icon and Back all route through showNavFragment or showFragment. The activity also relays
 * native ad events to the fragments that register for them, and it routes every ad request through
 * the ads-disabled preference.
 */
package com.dramerio.redrawkeyboard.app.main;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdsManager;
import com.google.android.material.navigation.NavigationView;
import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.RedrawPreferences;
import com.dramerio.redrawkeyboard.api.components.BaseActivity;
import com.dramerio.redrawkeyboard.app.customkeyboard.CustomActivity;
import com.dramerio.redrawkeyboard.app.dialogs.RatingDialogHelper;
import com.dramerio.redrawkeyboard.app.main.favorites.FavoritesFragment;
import com.dramerio.redrawkeyboard.app.main.languages.LanguagesFragment;
import com.dramerio.redrawkeyboard.app.main.main.MainFragment;
import com.dramerio.redrawkeyboard.app.main.purchase.CashierFragment;
import com.dramerio.redrawkeyboard.app.main.settings.SettingsFragment;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreItemInfo;
import com.dramerio.redrawkeyboard.cashier.CashierManager;
import com.dramerio.redrawkeyboard.favorites.FavoritesManager;
import com.dramerio.tmelib.TmeAds;
import com.dramerio.tmelib.TmeNativeConfig;
import com.dramerio.tmelib.TmeRewardConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's launcher: the store tabs (MainFragment) and the drawer screens (favorites, languages,
 * purchase, settings) under one toolbar, the splash, the ads the screens ask for, and the keyboard
 * button that shows and hides the keyboard over a field to try it in.
 */
public class MainActivity extends BaseActivity implements
        NavigationView.OnNavigationItemSelectedListener,
        FavoritesManager.LikeListener {

    /**
     * Boolean extras naming the store page to open; the key itself goes to MainFragment.
     */
    private static final String[] STORE_PAGE_EXTRAS = {
            "extra_go_to_trending_themes", "extra_go_to_premium_themes", "extra_go_to_my_themes",
            "extra_go_to_custom", "extra_go_to_trending_stickers", "extra_go_to_wallpapers",
            "extra_go_to_fonts", "extra_go_to_sounds"};

    private DrawerLayout mDrawerLayout;
    private Toolbar mToolbar;
    private TextView mCoins;
    private View mGiftIcon;

    /**
     * The drawer item whose screen is shown, or 0 for the store tabs.
     */
    private int mShownNavId = 0;
    private boolean mLikeStatsChanged = false;
    private Runnable mShowMenuListener;
    /**
     * The tutorial check always says no tutorial is running, so screens that ask can skip tutorial
     * steps.
     */
    private final OnboardingManager mOnboardingManager = new OnboardingManager();

    private NativeAdsManager mFacebookNativesManager;
    /**
     * The ad manager takes a single listener, so the activity keeps this list and relays each
     * event to every fragment in it.
     */
    private final List<NativeAdsManager.Listener> mFacebookNativesListeners = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        mCoins = findViewById(R.id.text_coins);
        mGiftIcon = findViewById(R.id.image_gift);
        mGiftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The gift icon opens the cashier screen, as a drawer tap would, including the
                // checked item and title.
                showNavFragment(R.id.nav_purchase);
            }
        });

        mDrawerLayout = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, mDrawerLayout, mToolbar,
                R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Screens can hook the drawer opening through addShowMenuListener; nothing runs
                // while that slot is null.
                if (mShowMenuListener != null) {
                    mShowMenuListener.run();
                }
            }
        };
        mDrawerLayout.addDrawerListener(toggle);
        // syncState makes the toolbar's drawer icon match the drawer's current open or closed
        // state.
        toggle.syncState();
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        setUpKeyboardButton(findViewById(R.id.button_toggle_keyboard),
                (EditText) findViewById(R.id.edit_keyboard_preview));

        // Registering makes the coin label follow currency changes. The direct call below fills it
        // now, before any change arrives.
        CashierManager.getInstance().registerCurrencyListener(this);
        // Removed again in onDestroy, so the singleton stops calling back into a destroyed
        // activity.
        FavoritesManager.getInstance().addLikeListener(this);
        onCurrencyUpdated();

        // The native ad manager exists only while ads are enabled, which is why
        // getFacebookNativesManager can return null. It requests 5 ads.
        if (!RedrawPreferences.getInstance().areAdsDisabled()) {
            mFacebookNativesManager = new NativeAdsManager(this, getString(R.string.facebook_native_placement_id), 5);
            mFacebookNativesManager.setListener(new NativeAdsManager.Listener() {
                @Override
                public void onAdsLoaded() {
                    // Iterating over a copy lets a listener remove itself during the callback
                    // without a ConcurrentModificationException.
                    for (NativeAdsManager.Listener listener : new ArrayList<>(mFacebookNativesListeners)) {
                        listener.onAdsLoaded();
                    }
                }

                @Override
                public void onAdError(AdError adError) {
                    for (NativeAdsManager.Listener listener : new ArrayList<>(mFacebookNativesListeners)) {
                        listener.onAdError(adError);
                    }
                }
            });
            // Loading starts at once, so ads may already be ready when a fragment registers for
            // them.
            mFacebookNativesManager.loadAds();
        }

        // Only on a fresh start: after recreation the fragment manager restores the shown
        // fragment, and the intent, splash and daily prompt have already been handled.
        if (savedInstanceState == null) {
            showFragment(MainFragment.newInstance(-1), 0);
            // The intent is handled after the store tabs are placed, so a requested page or drawer
            // screen replaces them.
            handleIntent(getIntent());

            SplashScreenDialog splash = new SplashScreenDialog(this);
            splash.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // The daily rating prompt waits for the splash to close, so the two dialogs
                    // never stack.
                    RatingDialogHelper.maybeShowDailyDialog(MainActivity.this);
                }
            });
            splash.show();
        }
        // This sits outside the fresh-start check, so it runs on every creation, including after
        // rotation.
        RatingDialogHelper.sendAnalyticsEvent(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return this newer intent from now on.
        setIntent(intent);
        handleIntent(intent);
    }

    /**
     * Opens what a deep link or the keyboard asked for.
     */
    private void handleIntent(Intent intent) {
        // A plain launch carries no extras and leaves the current screen alone.
        if (intent == null || intent.getExtras() == null) {
            return;
        }
        // Only the first matching extra in this chain takes effect; the chest and roulette flags
        // both open the cashier.
        if (intent.getBooleanExtra("show_share_dialog", false)) {
            new BeforeShareDialog().show(getSupportFragmentManager(), "before_share");
        } else if (intent.getBooleanExtra("show_chest", false)
                || intent.getBooleanExtra("show_roulette", false)) {
            showNavFragment(R.id.nav_purchase);
        } else if (intent.getBooleanExtra("show_languages", false)) {
            showNavFragment(R.id.nav_languages);
        } else if (intent.getBooleanExtra("show_settings", false)) {
            showNavFragment(R.id.nav_settings);
        } else if (intent.getBooleanExtra("extra_sticker_store", false)) {
            showFragment(MainFragment.newInstance("extra_go_to_trending_stickers"), 0);
        } else {
            // The keys are tried in array order and the first true one wins. For example, an
            // intent with both "extra_go_to_fonts" and "extra_go_to_custom" opens the custom page.
            for (String key : STORE_PAGE_EXTRAS) {
                if (intent.getBooleanExtra(key, false)) {
                    showFragment(MainFragment.newInstance(key), 0);
                    break;
                }
            }
        }
    }

    @Override
    protected void onPause() {
        // Like counts changed while away are reported to the store pages when they resume.
        mLikeStatsChanged = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Unregistering keeps the singleton from calling a destroyed activity.
        FavoritesManager.getInstance().removeLikeListener(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A new custom theme was saved and applied: show its loading, then the keyboard.
        if (requestCode == CustomActivity.REQUEST_CODE && resultCode == RESULT_OK) {
            new LoadingCustomThemeDialog(this).show();
        }
    }

    public void closeLoading(LoadingCustomThemeDialog dialog) {
        dialog.dismiss();
        showKeyboard();
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // The drawer closes before the screen swaps. A false result for an unknown id tells
        // NavigationView not to mark the item.
        mDrawerLayout.closeDrawer(GravityCompat.START);
        return showNavFragment(item.getItemId());
    }

    private boolean showNavFragment(int navId) {
        final Fragment fragment;
        // A new fragment is made on every call, even for the screen already shown, so that
        // screen's state starts over.
        if (navId == R.id.nav_favorites) {
            fragment = new FavoritesFragment();
        } else if (navId == R.id.nav_languages) {
            fragment = LanguagesFragment.newInstance("drawer");
        } else if (navId == R.id.nav_purchase) {
            fragment = new CashierFragment();
        } else if (navId == R.id.nav_settings) {
            fragment = SettingsFragment.newInstance(R.xml.preferences, "drawer");
        } else {
            return false;
        }
        showFragment(fragment, navId);
        return true;
    }

    private void showFragment(Fragment fragment, int navId) {
        // The id is recorded before the transaction; 0 is what showsMainFragment treats as the
        // store tabs.
        mShownNavId = navId;
        NavigationView navigationView = findViewById(R.id.nav_view);
        if (navId != 0) {
            navigationView.setCheckedItem(navId);
            // The title is read from the menu item, so drawer screens always show their menu text.
            mToolbar.setTitle(navigationView.getMenu().findItem(navId).getTitle());
        } else {
            mToolbar.setTitle(R.string.app_name);
        }
        // Nothing is added to the back stack. onBackPressed returns to the store tabs itself.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_placeholder, fragment)
                .commit();
    }

    @Override
    public void onBackPressed() {
        // Back closes the drawer first, then the keyboard, then returns from a drawer screen to
        // the store tabs, and only then leaves the activity.
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else if (isKeyboardVisible()) {
            hideKeyboard();
        } else if (!showsMainFragment()) {
            showFragment(MainFragment.newInstance(-1), 0);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Fits the bar to the screen shown: flat above the screen's own tabs, the gift icon (free
     * coins in the cashier), the coin balance, and the keyboard button.
     */
    public void updateUi(boolean tabs, boolean gift, boolean coins, boolean keyboardButton) {
        // With zero elevation the toolbar and the screen's own tabs read as one surface, with no
        // shadow between them.
        mToolbar.setElevation(tabs ? 0 : getResources().getDimension(R.dimen.toolbar_elevation));
        mGiftIcon.setVisibility(gift ? View.VISIBLE : View.GONE);
        mCoins.setVisibility(coins ? View.VISIBLE : View.GONE);
        mKeyboardButton.setVisibility(keyboardButton ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void hideGiftIcon() {
        mGiftIcon.setVisibility(View.GONE);
    }

    @Override
    public void onCurrencyUpdated() {
        // The label always shows the full balance from preferences, not an amount passed in.
        mCoins.setText(String.valueOf(RedrawPreferences.getInstance().getTotalCoins()));
    }

    public boolean showsFragment(int navId) {
        return mShownNavId == navId;
    }

    public boolean showsMainFragment() {
        return mShownNavId == 0;
    }

    public boolean isForegroundActivity() {
        // RESUMED holds only between onResume and onPause, so this is false while a dialog
        // activity or another app is on top.
        return getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED);
    }

    public OnboardingManager getOnbordingManager() {
        return mOnboardingManager;
    }

    /**
     * Runs when the drawer menu opens; null removes it.
     */
    public void addShowMenuListener(Runnable listener) {
        // A single slot: each call replaces the previous listener.
        mShowMenuListener = listener;
    }

    @Override
    public void onLikeCheckUpdated(List<StoreItemInfo> list) {
        // Any like update sets the flag, whatever the list holds; isLikeStatsChanged reports it
        // and onPause clears it.
        mLikeStatsChanged = true;
    }

    public boolean isLikeStatsChanged() {
        return mLikeStatsChanged;
    }

    // Keyboard

    public void disableKeyboardFab() {
        mKeyboardButton.setVisibility(View.GONE);
    }

    // Ads (see the tmelib and Audience Network stand-ins)

    public void loadNative(TmeNativeConfig config) {
        if (RedrawPreferences.getInstance().areAdsDisabled()) {
            // With ads off, the callback errors at once, so the asking screen can fall back
            // without waiting.
            config.getCallback().onError();
        } else {
            TmeAds.loadNative(config);
        }
    }

    public void loadReward(TmeRewardConfig config) {
        // Unlike native and interstitial ads, rewarded ads are requested even when ads are
        // disabled.
        TmeAds.loadReward(config);
    }

    /**
     * Shows a full-screen ad for the place named; onClosed runs once it is gone.
     */
    public void showInterstitial(String location, Runnable onClosed) {
        if (RedrawPreferences.getInstance().areAdsDisabled()) {
            if (onClosed != null) {
                // Running onClosed directly lets the caller's flow go on as if an ad had been
                // shown and closed.
                onClosed.run();
            }
        } else {
            TmeAds.showInterstitial(this, location, onClosed);
        }
    }

    /**
     * Null while ads are disabled.
     */
    public NativeAdsManager getFacebookNativesManager() {
        return mFacebookNativesManager;
    }

    public void addFacebookNativesListener(NativeAdsManager.Listener listener) {
        // The list allows duplicates, so a listener added twice is called twice; each remove drops
        // one copy.
        mFacebookNativesListeners.add(listener);
    }

    public void removeFacebookListener(NativeAdsManager.Listener listener) {
        mFacebookNativesListeners.remove(listener);
    }

    /**
     * The app has no tutorial screens, so no tutorial is ever running.
     */
    public static class OnboardingManager {
        public boolean isTutorialRunning() {
            return false;
        }
    }
}
