/*
 * Builds the keyboard's menu panel: a top bar with a back button and a tab strip over a ViewPager
 * body whose three positions come from MenuPagerAdapter, which maps positions to Page values and
 * icon resources. init inflates the layout, creates the page views, links the pager to the tabs,
 * and reports position 0 by hand before any listener can be set. setKeyboardTheme recolors the
 * tabs, each page, the back icon and both backgrounds. Tab icons are state-dependent drawables, so
 * the selected tab shows the accent color. Each page change updates mCurrentPagerPosition and the
 * static RedrawKeyboardSwitcher.sCurrentPage, then notifies the optional PageSelectedListener.
 */
package com.dramerio.redrawkeyboard.inputmethod.views.menu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.inputmethod.RedrawKeyboardSwitcher;
import com.dramerio.redrawkeyboard.inputmethod.views.googleviews.MenuGooglePageView;
import com.dramerio.redrawkeyboard.themes.KeyboardThemeResources;
import com.dramerio.redrawkeyboard.utils.RecyclerMarginDecoration;

public class NewRedrawMenuKeyboardView extends FrameLayout {

    /**
     * Identifies menu pages; MenuPagerAdapter.getPage maps pager positions 0, 1 and 2 to THEMES,
     * SETTINGS and DOCUMENTS.
     */
    public enum Page {
        SETTINGS, THEMES, GAMES, DOCUMENTS
    }

    private ImageButton mBackButton;
    private ViewGroup mTopBar;
    private TabLayout mTabLayout;
    private ViewGroup mBody;
    private MenuSettingsPageView mSettingsPage;
    private MenuThemesPageView mThemesPage;
    private MenuGooglePageView mGooglePage;
    private MenuGamesPageView mGamesPage;
    private ViewPager mViewPager;
    private MenuPagerAdapter mPagerAdapter;

    private PageSelectedListener mPageSelectedListener;
    /**
     * Last position passed to the pager's onPageSelected; starts at 0 to match the call made by
     * hand at the end of init.
     */
    private int mCurrentPagerPosition = 0;

    public NewRedrawMenuKeyboardView(Context context) {
        super(context);
        init(context);
    }

    public NewRedrawMenuKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Fields are filled in init, so this works on any constructed view; calling it again fully
     * replaces the previous colors. The back icon is tinted by MULTIPLY through
     * loadTintedDrawable, and the tab icons are rebuilt for the new palette.
     */
    public void setKeyboardTheme(KeyboardThemeResources keyboardTheme) {
        updateTabLayoutTheme(keyboardTheme);
        mSettingsPage.setKeyboardTheme(keyboardTheme);
        mThemesPage.setKeyboardTheme(keyboardTheme);
        mGamesPage.setKeyboardTheme(keyboardTheme);
        mGooglePage.setKeyboardTheme(keyboardTheme);
        mBackButton.setImageDrawable(loadTintedDrawable(R.drawable.ic_menu_back, keyboardTheme.colorPalette.textPrimary));
        mTopBar.setBackgroundColor(keyboardTheme.colorPalette.primary);
        mBody.setBackgroundColor(keyboardTheme.colorPalette.menuBackground);
    }

    public static interface PageSelectedListener {
        public void onPageSelected(Page page);
    }

    /**
     * Only one listener is kept, and a later call replaces it. Because init reports position 0
     * before this can run, the listener hears only later selections.
     */
    public void setPageSelectedListener(PageSelectedListener listener) {
        mPageSelectedListener = listener;
    }


    public void setBackButtonClickListener(OnClickListener l) {
        mBackButton.setOnClickListener(l);

    }

    public MenuSettingsPageView getSettingsPage() {
        return mSettingsPage;
    }

    public MenuThemesPageView getThemesPage() {
        return mThemesPage;
    }

    public MenuGamesPageView getGamesPage() {
        return mGamesPage;
    }

    public MenuGooglePageView getGooglePage() {
        return mGooglePage;
    }

    /**
     * Order matters here: the layout must be inflated before any findViewById, the adapter must
     * exist before the pager receives it, and the pager needs its adapter before initTabLayout
     * links the tabs to it. Tab icons are not set here; they appear only once setKeyboardTheme
     * runs updateTabLayoutTheme.
     */
    private void init(final Context context) {
        context.setTheme(R.style.AppTheme);

        LayoutInflater.from(context).inflate(R.layout.kbd_menu_input_view, this);

        mPagerAdapter = new MenuPagerAdapter();

        mTopBar = findViewById(R.id.top_bar);
        mBackButton = mTopBar.findViewById(R.id.back_button_menu);
        mTabLayout = mTopBar.findViewById(R.id.tabs_kbd_menu);
        mBody = findViewById(R.id.menu_body);

        mSettingsPage = new MenuSettingsPageView(context);
        mThemesPage = new MenuThemesPageView(context);
        // Spacing between theme thumbnails comes from recycler_item_spacing; setHasFixedSize tells
        // the list that adapter changes do not alter its own size.
        mThemesPage.addItemDecoration(new RecyclerMarginDecoration(getResources().getDimensionPixelSize(R.dimen.recycler_item_spacing)));
        mThemesPage.setHasFixedSize(true);
        mGamesPage = new MenuGamesPageView(context);
        mGooglePage = new MenuGooglePageView(context);

        mViewPager = findViewById(R.id.pager);
        mViewPager.setAdapter(mPagerAdapter);

        initTabLayout();

        final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mCurrentPagerPosition = position;
                Page page = mPagerAdapter.getPage(position);
                // Published through a static field so code outside this view can read which menu
                // page is showing.
                RedrawKeyboardSwitcher.sCurrentPage = page;
                if (mPageSelectedListener != null) {
                    mPageSelectedListener.onPageSelected(page);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };

        mViewPager.addOnPageChangeListener(pageChangeListener);
        // ViewPager does not report its starting page, so position 0 is reported by hand; this
        // sets the static current page to THEMES at construction. mPageSelectedListener is still
        // null at this point, so no one is notified.
        pageChangeListener.onPageSelected(0);
    }

    /**
     * For each tab the unselected color is textPrimary with its alpha halved by integer division,
     * e.g. alpha 255 becomes 127 while red, green and blue stay the same. The selected color and
     * the tab indicator both use accent.
     */
    private void updateTabLayoutTheme(KeyboardThemeResources keyboardTheme) {
        mTabLayout.setSelectedTabIndicatorColor(keyboardTheme.colorPalette.accent);
        for (int i = 0; i < mTabLayout.getTabCount(); ++i) {
            TabLayout.Tab tab = mTabLayout.getTabAt(i);
            int defaultIconColor = Color.argb(
                    Color.alpha(keyboardTheme.colorPalette.textPrimary) / 2,
                    Color.red(keyboardTheme.colorPalette.textPrimary),
                    Color.green(keyboardTheme.colorPalette.textPrimary),
                    Color.blue(keyboardTheme.colorPalette.textPrimary));
            updateTabIconTheme(tab, mPagerAdapter.getIconResource(i), defaultIconColor, keyboardTheme.colorPalette.accent);
        }
    }

    public int getCurrentPagerPosition() {
        return mCurrentPagerPosition;
    }

    /**
     * Restores a pager position, such as one saved from getCurrentPagerPosition. setCurrentItem
     * fires onPageSelected only when the position actually changes, and that call updates the
     * static page and the listener.
     */
    public void setLastCategoryState(int lastCategoryState) {
        mViewPager.setCurrentItem(lastCategoryState);
    }

    /**
     * getTabAt returns null for an index with no tab, which makes this throw; the returned view is
     * the kbd_menu_tab_view set in initTabLayout.
     */
    public View getTabView(int index) {
        return mTabLayout.getTabAt(index).getCustomView();
    }

    public TabLayout getEntireTabLayout(){
        return mTabLayout;
    }


    /**
     * Selects by Page rather than by position; getPagePosition throws IllegalArgumentException for
     * a page that no position maps to.
     */
    public void selectTab(Page page) {
        mViewPager.setCurrentItem(mPagerAdapter.getPagePosition(page));
    }

    /**
     * INVISIBLE rather than GONE keeps the marker's space, so the tab's layout does not shift. A
     * tab without a custom view is skipped.
     */
    public void setTabNotificationVisibility(Page page, boolean visible) {
        TabLayout.Tab tab = mTabLayout.getTabAt(mPagerAdapter.getPagePosition(page));
        if (tab != null && tab.getCustomView() != null) {
            View notificationMarker = tab.getCustomView().findViewById(R.id.notification_marker);
            notificationMarker.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * setupWithViewPager rebuilds the tabs from the adapter, so custom views must be attached
     * after it. Each custom view's selected flag is set to match the currently selected tab, so
     * its state-dependent children start out correct.
     */
    private void initTabLayout() {
        mTabLayout.setupWithViewPager(mViewPager);
        for (int i = 0; i < mPagerAdapter.getCount(); ++i) {
            TabLayout.Tab tab = mTabLayout.getTabAt(i);
            tab.setCustomView(R.layout.kbd_menu_tab_view);
            tab.getCustomView().setSelected(i == mTabLayout.getSelectedTabPosition());
        }
    }

    /**
     * Above KitKat this uses a StateListDrawable. The state_selected entry must be added before
     * the empty catch-all, because the first matching state wins. On KitKat and below it uses
     * KitKatTabIconCompatDrawable, which does the same swap by hand.
     */
    private void updateTabIconTheme(TabLayout.Tab tab, int drawableRes, int defaultColor, int selectedColor) {
        final Drawable drawable;

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            final StateListDrawable stateListDrawable = new StateListDrawable();
            stateListDrawable.addState(new int[]{android.R.attr.state_selected},
                    loadTintedDrawable(drawableRes, selectedColor));
            stateListDrawable.addState(new int[]{},
                    loadTintedDrawable(drawableRes, defaultColor));
            drawable = stateListDrawable;
        } else {
            drawable = new KitKatTabIconCompatDrawable(drawableRes, defaultColor, selectedColor);
        }

        tab.setIcon(drawable);
    }

    /**
     * mutate() gives this drawable its own state, so the color filter does not tint other users of
     * the same resource. MULTIPLY multiplies each pixel by color, so white artwork takes the color
     * and transparent areas stay transparent.
     */
    private Drawable loadTintedDrawable(@DrawableRes int drawableRes, int color) {
        final Drawable drawable = ContextCompat.getDrawable(getContext(), drawableRes).mutate();
        drawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        return drawable;
    }

    /**
     * Holds one tinted copy of the icon for each state and draws the copy chosen from getState().
     * Bounds and alpha are forwarded to both copies, so either can be drawn at any time.
     */
    private class KitKatTabIconCompatDrawable extends Drawable {
        public final Drawable mDefault;
        public final Drawable mSelected;

        public KitKatTabIconCompatDrawable(@DrawableRes int drawableRes, int defaultColor, int selectedColor) {
            mDefault = loadTintedDrawable(drawableRes, defaultColor);
            mSelected = loadTintedDrawable(drawableRes, selectedColor);
        }

        @Override
        public void draw(Canvas canvas) {
            final Drawable drawable = isSelected() ? mSelected : mDefault;
            drawable.draw(canvas);
        }

        @Override
        public int getIntrinsicWidth() {
            // Size is taken from the default copy alone; both copies are loaded from the same
            // resource.
            return mDefault.getIntrinsicWidth();
        }

        @Override
        public int getIntrinsicHeight() {
            return mDefault.getIntrinsicHeight();
        }

        @Override
        public void setAlpha(int alpha) {
            mDefault.setAlpha(alpha);
            mSelected.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            // Ignore.
        }

        @Override
        public void setBounds(int left, int top, int right, int bottom) {
            // The super call keeps this drawable's own getBounds() in step with the two copies.
            super.setBounds(left, top, right, bottom);
            mDefault.setBounds(left, top, right, bottom);
            mSelected.setBounds(left, top, right, bottom);
        }

        @Override
        public int getOpacity() {
            // Combines both copies' opacity, so the value holds whichever one is drawn.
            return resolveOpacity(mDefault.getOpacity(), mSelected.getOpacity());
        }

        private boolean isSelected() {
            for (int state : getState()) {
                if (state == android.R.attr.state_selected) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean isStateful() {
            return true;
        }

        /**
         * Returning true marks a possible change in appearance, so the view redraws and draw()
         * reads the new state.
         */
        @Override
        protected boolean onStateChange(int[] state) {
            return true;
        }
    }

    /**
     * Pages are long-lived views made once in init: instantiateItem adds the prebuilt view for a
     * position and destroyItem only removes it, so a page keeps its state while off screen. The
     * view itself is the key, which isViewFromObject compares by identity.
     */
    private class MenuPagerAdapter extends PagerAdapter {

        public Object instantiateItem(ViewGroup container, int position) {
            View page;
            switch (getPage(position)) {
                case SETTINGS:
                    page = mSettingsPage;
                    break;
                case THEMES:
                    page = mThemesPage;
                    break;
                case DOCUMENTS:
                    page = mGooglePage;
                    break;
                default:
                    // Reached only for a page with no view mapped here; positions 0 to 2 never
                    // reach it.
                    throw new IllegalArgumentException();
            }
            container.addView(page, 0);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @DrawableRes
        public int getIconResource(int position) {
            switch (getPage(position)) {
                case SETTINGS:
                    return R.drawable.ic_settings;
                case THEMES:
                    return R.drawable.ic_themes;
                case DOCUMENTS:
                    return R.drawable.ic_google_docs;
                case GAMES:
                default:
                    throw new IllegalArgumentException();
            }
        }

        /**
         * This mapping fixes the tab order; getIconResource, getPagePosition and instantiateItem
         * all build on it. Positions outside 0 to 2 throw.
         */
        public Page getPage(int position) {
            switch (position) {
                case 0:
                    return Page.THEMES;
                case 1:
                    return Page.SETTINGS;
                case 2:
                    return Page.DOCUMENTS;
                default:
                    throw new IllegalArgumentException();
            }
        }

        /**
         * Linear search over the positions, e.g. SETTINGS matches at i = 1; throws if no position
         * maps to the page.
         */
        public int getPagePosition(Page page) {
            for (int i = 0; i < getCount(); ++i) {
                if (getPage(i) == page) {
                    return i;
                }
            }
            throw new IllegalArgumentException();
        }

        /**
         * Must stay equal to the number of positions getPage handles, or the pager would ask
         * getPage for a position it rejects.
         */
        public int getCount() {
            return 3;
        }
    }
}
