/*
 * Shows the in-app purchase ("cashier") screen as a grid of CashierItem rows built from parallel
 * string arrays, and runs the rewarded-video flow behind the watch-video row. onCreateView builds
 * the item list and wires the adapter with this fragment as its CashierCallback. It then registers
 * the activity for currency updates and starts loading a reward through MainActivity.loadReward.
 * The reward callbacks and onVideoRewardCallback share mTmeReward, displayVideo and reloadVideo: a
 * tap that comes before the video is ready sets displayVideo so onReady plays it at once, while a
 * video that is ready first waits in mTmeReward for the next tap. The cashier panel slides and
 * scales in 300 ms after the view is created.
 */
package com.dramerio.redrawkeyboard.app.main.purchase;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.RedrawPreferences;
import com.dramerio.redrawkeyboard.analytics.Analytics;
import com.dramerio.redrawkeyboard.api.components.BaseActivity;
import com.dramerio.redrawkeyboard.app.main.MainActivity;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreItemInfo;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreType;
import com.dramerio.redrawkeyboard.app.main.store.themes.online.ThemesAdapterOnline;
import com.dramerio.redrawkeyboard.app.main.store.themes.online.ThemesContentFragmentOnline;
import com.dramerio.redrawkeyboard.cashier.CashierManager;
import com.dramerio.redrawkeyboard.cashier.RewardModel;
import com.dramerio.redrawkeyboard.cashier.TranslateOptionModel;
import com.dramerio.redrawkeyboard.favorites.FavoritesManager;
import com.dramerio.tmelib.TmeRewardConfig;
import com.dramerio.tmelib.internal.advertising.TMEAdsException;
import com.dramerio.tmelib.internal.advertising.reward.TMEReward;
import com.dramerio.tmelib.internal.advertising.reward.TMERewardCallback;
import com.dramerio.tmelib.internal.advertising.reward.TMERewardItem;

import java.util.ArrayList;
import java.util.List;

public class CashierFragment extends ThemesContentFragmentOnline implements CashierCallback {

    private RecyclerView recyclerView;
    private CashierAdapter cashierAdapter;
    private List<CashierItem> cashierItems;
    private MainActivity mActivity;
    private static final String ARG_ACTIVITY = "activity";

    private LinearLayout mCashierLayout;
    private int mScreenWidth;
    /**
     * Set when a tap asked for a video that was not ready yet, so the next onReady shows it
     * immediately instead of storing it.
     */
    private boolean displayVideo = false;
    /**
     * Set once the current video is used up (rewarded, closed, or a failure state has cleared), so
     * the next tap starts a new load before trying to show anything.
     */
    private boolean reloadVideo = false;
    /**
     * Holds the reward handed over by onReady when it arrived before any tap, until a tap shows it.
     */
    protected TMEReward mTmeReward;

    @Override
    public void onResume() {
        super.onResume();
        trackScreen();
    }

    /**
     * Logs the screen view only while the activity reports nav_purchase as the shown fragment, so
     * a resume while another drawer page is active logs nothing.
     */
    public void trackScreen() {
        MainActivity activity = (MainActivity) getActivity();
        if (!activity.showsFragment(R.id.nav_purchase)) return;

        Analytics.getInstance().logScreen("drawer", "purchase");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_cashier_layout, container, false);
        // The list must exist before the adapter is built, because the adapter is handed
        // cashierItems directly.
        initCashierList();

        recyclerView = rootView.findViewById(R.id.recycler_view);
        cashierAdapter = new CashierAdapter(getActivity(), cashierItems, this);


        GridLayoutManager gridLayoutManager = super.createLayoutManager();
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The adapter is read when the lookup runs; for any adapter other than
                // CashierAdapter every cell takes one span.
                RecyclerView.Adapter a = recyclerView.getAdapter();
                if (a instanceof CashierAdapter) {
                    // View types 2 and 3 span the full row
                    return ((a.getItemViewType(position) == CashierAdapter.TYPE_WATCH_VIDEO) || (a.getItemViewType(position) == 3)) ? 2 : 1;
                }
                return 1;
            }
        });

        recyclerView.setLayoutManager(gridLayoutManager);

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(cashierAdapter);
        initViews(rootView);
        CashierManager.getInstance().registerCurrencyListener((BaseActivity) getActivity());
        // Started last because every reward callback touches cashierAdapter, which is assigned
        // above.
        loadVideoReward();
        return rootView;
    }

    private void loadVideoReward() {
        // Only a MainActivity host can load rewards; under any other host no request is made.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).loadReward(new TmeRewardConfig()
                    .setLocation("main")
                    .setCallback(new TMERewardCallback() {

                        @Override
                        public void onRewarded(TMERewardItem reward) {
                            // Credits the watch-video reward through CashierManager; the shown
                            // reward is spent, so the next tap must load a fresh one.
                            CashierManager.getInstance().claimReward(RewardModel.SKU_WATCH_VIDEO);
                            reloadVideo = true;
                        }

                        @Override
                        public void onReady(TMEReward tmeReward) {
                            // Callbacks can arrive after the fragment has left its activity; the
                            // getActivity() check skips all UI work then, here and in the other
                            // callbacks.
                            if (getActivity() != null) {
                                // Example: the user tapped while the video was loading, so
                                // onVideoRewardCallback set displayVideo; the video plays now and
                                // is never kept in mTmeReward.
                                if (displayVideo) {
                                    displayVideo = false;
                                    tmeReward.show();
                                } else {
                                    // No tap is waiting, so the reward is parked for
                                    // onVideoRewardCallback and the row is updated with only the
                                    // first setVideoLoaded flag set.
                                    mTmeReward = tmeReward;
                                    cashierAdapter.setVideoLoaded(true, false, false);
                                    cashierAdapter.notifyDataSetChanged();
                                }
                            }
                        }

                        @Override
                        public void onFailed(TMEAdsException e) {
                            if (getActivity() != null) {
                                // The row shows the third-flag state for 2500 ms, then the
                                // runnable clears all flags and sets reloadVideo so the next tap
                                // retries the load.
                                cashierAdapter.setVideoLoaded(false, false, true);
                                cashierAdapter.notifyDataSetChanged();
                                final Handler cashierHandler = new Handler();
                                Runnable resetVideoRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        cashierAdapter.setVideoLoaded(false, false, false);
                                        cashierAdapter.notifyDataSetChanged();
                                        reloadVideo = true;
                                    }
                                };
                                cashierHandler.postDelayed(resetVideoRunnable, 2500);

                            }
                        }

                        @Override
                        public void onProviderFailed(String providerName, TMEAdsException e) {
                            if (getActivity() != null) {
                                // A single provider failing is handled exactly like a full load
                                // failure.
                                cashierAdapter.setVideoLoaded(false, false, true);
                                cashierAdapter.notifyDataSetChanged();
                                final Handler cashierHandler = new Handler();
                                Runnable resetVideoRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        cashierAdapter.setVideoLoaded(false, false, false);
                                        cashierAdapter.notifyDataSetChanged();
                                        reloadVideo = true;
                                    }
                                };
                                cashierHandler.postDelayed(resetVideoRunnable, 2500);

                            }
                        }

                        @Override
                        public void onVideoStarted(TMEReward tmeReward) {

                        }

                        @Override
                        public void onVideoAdClosed(TMEReward tmeReward) {
                            if (getActivity() != null) {
                                // Closing the ad clears the row state, and reloadVideo makes the
                                // next tap load a new video because this one has been shown.
                                cashierAdapter.setVideoLoaded(false, false, false);
                                cashierAdapter.notifyDataSetChanged();
                                reloadVideo = true;
                            }
                        }
                    })
            );
        }
    }


    @Override
    public void onVideoRewardCallback() {
        // Called by the adapter through CashierCallback. If the last video is spent, a new load
        // starts and displayVideo is set so its onReady shows it straight away.
        if (reloadVideo){
            reloadVideo = false;
            loadVideoReward();
            displayVideo = true;
        }
        // A parked reward is shown at once and dropped, and displayVideo is cleared so a later
        // onReady parks its video instead of playing it.
        if (mTmeReward != null){
            mTmeReward.show();
            mTmeReward = null;
            displayVideo = false;
        }
        else {
            // Nothing is ready yet, so the row shows the second-flag state and displayVideo makes
            // onReady play the video when it arrives. Example: a first tap before the initial load
            // finishes ends here, and onReady then calls show().
            cashierAdapter.setVideoLoaded(false, true, false);
            displayVideo = true;
            cashierAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Builds one CashierItem per entry of cashier_title_item and reads the subtitle and price at
     * the same index, so the subtitle and price arrays need at least as many entries as the title
     * array.
     */
    private void initCashierList() {
        TranslateOptionModel currentTranslateOptionFromPrefs = RedrawPreferences.getInstance().getCurrentTranslateOptionFromPrefs();
        cashierItems = new ArrayList<>();
        String[] cashierTitle = getResources().getStringArray(R.array.cashier_title_item);
        String[] cashierSubitle = getResources().getStringArray(R.array.cashier_subtitle_item);
        String[] cashierPrice = getResources().getStringArray(R.array.cashier_price_item);

        for (int i = 0; i < cashierTitle.length; i++) {
            // While a lifetime translate option is active, the six translate-pack and
            // instant-translate titles are left out.
            if (currentTranslateOptionFromPrefs != null && currentTranslateOptionFromPrefs.isLifetimeActive()) {
                if (cashierTitle[i].equals(getString(R.string.sku_translate_pack_1_title)) || cashierTitle[i].equals(getString(R.string.sku_instant_translate_1_title)) ||
                        cashierTitle[i].equals(getString(R.string.sku_instant_translate_2_title)) || cashierTitle[i].equals(getString(R.string.sku_translate_pack_2_title)) ||
                        cashierTitle[i].equals(getString(R.string.sku_translate_pack_3_title)) || cashierTitle[i].equals(getString(R.string.sku_instant_translate_3_title))) {
                    continue;
                }
            }

            // With ads disabled the watch-video row is dropped, so the reward flow cannot be
            // reached from the list.
            if ((RedrawPreferences.getInstance().areAdsDisabled()) && cashierTitle[i].equals(getString(R.string.sku_watch_video_title))) {
                continue;
            }

            CashierItem cashierItem;

            // The view type follows the title: the play wheel is 3, watch video is
            // TYPE_WATCH_VIDEO, the weekly and monthly coin cards are 1, and everything else is 0.
            if (cashierTitle[i].equals(getString(R.string.sku_play_wheel_title))) {
                cashierItem = new CashierItem(3);
            }
            else if (cashierTitle[i].equals(getString(R.string.sku_watch_video_title))) {
                cashierItem = new CashierItem(CashierAdapter.TYPE_WATCH_VIDEO);
            } else if ((cashierTitle[i].equals(getString(R.string.sku_weekly_coins_card_title)) || cashierTitle[i].equals(getString(R.string.sku_monthly_coins_card_title)))) {
                cashierItem = new CashierItem(1);
            } else {
                cashierItem = new CashierItem(0);
            }
            cashierItem.setTitle(cashierTitle[i]);
            cashierItem.setSubitle(cashierSubitle[i]);
            cashierItem.setPrice(cashierPrice[i]);

            cashierItems.add(cashierItem);

        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((MainActivity) getActivity()).updateUi(false, false, true, false);
    }


    public void initViews(View rootView) {
        mCashierLayout = rootView.findViewById(R.id.cashier_layout);
        // Compute window dimensions for the animations
        computeScreenDimensions();
        final Handler cashierHandler = new Handler();

        Runnable openCashierPanelRunnable = new Runnable() {
            @Override
            public void run() {
                startCashierAppearAnimation(mCashierLayout);
            }
        };
        // The 300 ms delay lets the layout pass run first, so the animation reads the panel's
        // measured size and laid-out position instead of zeros.
        cashierHandler.postDelayed(openCashierPanelRunnable, 300);
    }


    /**
     * Stores the default display's width in pixels in mScreenWidth for use as the animation's
     * starting X.
     */
    public void computeScreenDimensions() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        mScreenWidth = size.x;
    }

    /**
     * Makes the panel visible, then over 200 ms moves it from above the screen near the right edge
     * to its laid-out position while scaling it from 0.2 to 1. Example: a screen width of 1080 and
     * a panel of 800 by 600 give a start of (680, -600).
     */
    private void startCashierAppearAnimation(View cashierView) {
        cashierView.setVisibility(View.VISIBLE);
        AnimatorSet animatorSet = new AnimatorSet();

        int cashierViewFinalWidth = cashierView.getWidth();
        int cashierViewFinalHeight = cashierView.getHeight();
        int startX = mScreenWidth - (cashierViewFinalWidth / 2);
        int startY = -cashierViewFinalHeight;
        int endX = (int) cashierView.getX();
        int endY = (int) cashierView.getY();

        ObjectAnimator objectAnimatorScaleX = ObjectAnimator.ofFloat(cashierView, View.SCALE_X, 0.2f, 1f);
        objectAnimatorScaleX.setInterpolator(new LinearInterpolator());
        ObjectAnimator objectAnimatorScaleY = ObjectAnimator.ofFloat(cashierView, View.SCALE_Y, 0.2f, 1f);
        objectAnimatorScaleY.setInterpolator(new LinearInterpolator());
        ObjectAnimator objectAnimatorMoveX = ObjectAnimator.ofFloat(cashierView, View.X, startX, endX);
        objectAnimatorMoveX.setInterpolator(new LinearInterpolator());
        ObjectAnimator objectAnimatorMoveY = ObjectAnimator.ofFloat(cashierView, View.Y, startY, endY);
        objectAnimatorMoveY.setInterpolator(new LinearInterpolator());

        animatorSet.playTogether(objectAnimatorScaleX, objectAnimatorScaleY, objectAnimatorMoveX, objectAnimatorMoveY);
        animatorSet.setDuration(200);
        animatorSet.start();
    }


    @Override
    protected RecyclerView.Adapter createAdapter() {
        // Builds a ThemesAdapterOnline tagged "purchase" over the favorite themes.
        return new ThemesAdapterOnline("purchase", (MainActivity) getActivity(), makeOnlineItemsList(getThemes()));
    }


    @Override
    protected int getLayout() {
        return R.layout.fragment_favorites;
    }


    /**
     * Keeps only favorites whose storeType is THEME, in the order FavoritesManager returns them.
     */
    private List<StoreItemInfo> getThemes() {
        List<StoreItemInfo> items = FavoritesManager.getInstance().getFavorites();
        List<StoreItemInfo> themes = new ArrayList<>();
        for (StoreItemInfo item : items) {
            if (item.storeType == StoreType.THEME) themes.add(item);
        }
        return themes;
    }


    /**
     * Wraps each entry as a theme item, one to one and in order.
     */
    private List<ThemesAdapterOnline.OnlineStoreItem> makeOnlineItemsList(List<StoreItemInfo> list) {
        List<ThemesAdapterOnline.OnlineStoreItem> onlineStoreItems = new ArrayList<>();
        for (StoreItemInfo storeItemInfo : list) {
            onlineStoreItems.add(ThemesAdapterOnline.OnlineStoreItem.newThemeItem(storeItemInfo));
        }
        return onlineStoreItems;
    }


}
