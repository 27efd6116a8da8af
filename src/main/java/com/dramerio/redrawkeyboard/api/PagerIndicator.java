/*
 * Draws a row of dots that mirrors a ViewPager's pages. setViewPager builds one dot per adapter
 * page inside the inflated layout_indicators container, registers this view as page-change
 * listener and marks the current page. Selecting a page swaps in the selected drawable and
 * enlarges that dot by INDICATOR_SCALE. Scrolling shrinks the active dot in proportion to drag
 * distance over screen width. Dot size, margin and drawables come from XML attributes or defaults,
 * and setNrPages with setPageSelected drives the same dots without a ViewPager.
 */
package com.dramerio.redrawkeyboard.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.app.main.MainActivity;
import com.dramerio.redrawkeyboard.utils.VisualUtils;

/**
 * Simple ViewPager Indicator, very easy to use.
 * 1. Add this into your XML file.
 * 2. Set NrTabs.
 * 3. Set current tab.
 */
@SuppressWarnings("unused")
public class PagerIndicator extends RelativeLayout implements ViewPager.OnPageChangeListener {
    /**
     * Both values are in dp and are converted to pixels with VisualUtils.dip2px.
     */
    private static final int DEFAULT_MARGIN = 8;
    private static final int DEFAULT_INDICATOR_DIAMETER = 8;
    private static final int DEFAULT_INDICATOR_SELECTED = R.drawable.ic_indicator_selected;
    private static final int DEFAULT_INDICATOR_UNSELECTED_TUTORIAL = R.drawable.ic_indicator_default_tutorial;
    private static final int DEFAULT_INDICATOR_UNSELECTED = R.drawable.ic_indicator_default;

    private static final float INDICATOR_SCALE = 1.5f;

    /**
     * The value -1 means "not set"; checkIndicatorConfig replaces any negative value with a
     * default, which also covers a null AttributeSet.
     */
    private int mCurrentPosition = 0;
    private int mIndicatorMargin = -1;
    private int mIndicatorDiameter = -1;
    private int mIndicatorDefault = -1;
    private int mIndicatorSelected = -1;
    /**
     * Taken as the full drag distance of one page in onPageScrolled.
     */
    private int mScreenWidth;

    private LinearLayout mLayoutIndicators;
    private ViewPager mViewPager;

    /**
     * Moves forward one page with animation and stops at the last page; setViewPager must have run
     * with an adapter set.
     */
    private View.OnClickListener mNextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mCurrentPosition < mViewPager.getAdapter().getCount() - 1) {
                mViewPager.setCurrentItem(mCurrentPosition + 1, true);
            }
        }
    };

    /**
     * Opens MainActivity and, when the context is an Activity, finishes it so the indicator's
     * screen closes.
     */
    private View.OnClickListener mEndClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            getContext().startActivity(new Intent(getContext(), MainActivity.class));
            if (getContext() instanceof Activity) {
                ((Activity) getContext()).finish();
            }
        }
    };

    public PagerIndicator(Context context) {
        this(context, null);
    }

    public PagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Attributes are read first so that checkIndicatorConfig fills only the values still negative.
     */
    private void init(Context context, AttributeSet attrs) {
        handleTypedArray(context, attrs);
        checkIndicatorConfig(context);
        instantiateViews(context);
    }

    private void handleTypedArray(Context context, AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PagerIndicator);

        mIndicatorDiameter = typedArray.getDimensionPixelSize(
                R.styleable.PagerIndicator_indicatorDiameter,
                VisualUtils.dip2px(getContext(), DEFAULT_INDICATOR_DIAMETER));

        mIndicatorMargin = typedArray.getDimensionPixelSize(
                R.styleable.PagerIndicator_indicatorMargin,
                VisualUtils.dip2px(getContext(), DEFAULT_MARGIN));

        mIndicatorDefault = typedArray.getResourceId(
                R.styleable.PagerIndicator_indicatorDefault,
                DEFAULT_INDICATOR_UNSELECTED
        );

        mIndicatorSelected = typedArray.getResourceId(
                R.styleable.PagerIndicator_indicatorSelected,
                DEFAULT_INDICATOR_SELECTED
        );

        // The TypedArray is recycled once all four values have been copied out.
        typedArray.recycle();
    }

    /**
     * Affects only later styling by onPageSelected or setPageSelected; dots already drawn keep
     * their drawables until then.
     */
    public void setTutorialIndicators() {
        mIndicatorDefault = DEFAULT_INDICATOR_UNSELECTED_TUTORIAL;
        mIndicatorSelected = DEFAULT_INDICATOR_SELECTED;
    }

    private void checkIndicatorConfig(Context context) {
        mIndicatorDiameter = mIndicatorDiameter < 0
                ? VisualUtils.dip2px(getContext(), DEFAULT_INDICATOR_DIAMETER)
                : mIndicatorDiameter;
        mIndicatorMargin = mIndicatorMargin < 0
                ? VisualUtils.dip2px(getContext(), DEFAULT_MARGIN)
                : mIndicatorMargin;
        mIndicatorDefault = mIndicatorDefault < 0
                ? DEFAULT_INDICATOR_UNSELECTED
                : mIndicatorDefault;
        mIndicatorSelected = mIndicatorSelected < 0
                ? DEFAULT_INDICATOR_SELECTED
                : mIndicatorSelected;

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // Display.getSize exists from API 13; older devices fall back to getWidth.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            display.getSize(size);
            mScreenWidth = size.x;
        } else {
            mScreenWidth = display.getWidth();
        }
    }

    private void instantiateViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent and then added, so findViewById searches this view's subtree
        // for the container.
        View view = inflater.inflate(R.layout.layout_indicators, null);
        addView(view);
        mLayoutIndicators = findViewById(R.id.layout_indicators);
    }

    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        // viewPager must be non-null here, because getCurrentItem is called before any check.
        mCurrentPosition = viewPager.getCurrentItem();

        createIndicators(viewPager);
        // Removing first stops repeated calls from registering this listener twice.
        this.mViewPager.removeOnPageChangeListener(this);
        this.mViewPager.addOnPageChangeListener(this);
        // Restyles the dots with the configured drawables and scale, since createIndicators used
        // the default drawables.
        this.onPageSelected(mCurrentPosition);
    }

    public void setNrPages(int nrPages) {
        // The position resets to 0, so the first loop adds nothing and every dot after the first
        // uses the tutorial drawable.
        mCurrentPosition = 0;

        mLayoutIndicators.removeAllViews(); // Remove all indicators.

        if (nrPages <= 1) {
            return;
        }

        for (int i = 0; i < mCurrentPosition; i++) {
            addIndicator(DEFAULT_INDICATOR_UNSELECTED_TUTORIAL, i);
        }

        addIndicator(DEFAULT_INDICATOR_SELECTED, mCurrentPosition);

        for (int i = mCurrentPosition + 1; i < nrPages; i++) {
            addIndicator(DEFAULT_INDICATOR_UNSELECTED_TUTORIAL, i);
        }
    }

    /**
     * index and max must lie within the dots present: getChildAt returns null past the end, and
     * the calls on it would throw.
     */
    public void setPageSelected(int index, int max) {
        mCurrentPosition = index;

        for (int i = 0; i < max; i++) {
            if (i != mCurrentPosition) {
                View child = mLayoutIndicators.getChildAt(i);
                child.setBackgroundResource(mIndicatorDefault);
                child.setScaleX(1.0f);
                child.setScaleY(1.0f);
            }
        }

        View child = mLayoutIndicators.getChildAt(mCurrentPosition);
        child.setBackgroundResource(mIndicatorSelected);
        child.setScaleX(INDICATOR_SCALE);
        child.setScaleY(INDICATOR_SCALE);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Scales only the dot for the last selected page; the others stay as onPageSelected left
        // them.
        View currentView = mLayoutIndicators.getChildAt(mCurrentPosition);
        // With one page there are no indicators to scale.
        if (currentView == null) {
            return;
        }
        float scale = INDICATOR_SCALE;

        // When the page being dragged lies left of the selection, the dot grows back from 0. For
        // example, 540 px of 1080 gives 0.75.
        if (mCurrentPosition > position) {
            scale = ((float) positionOffsetPixels / mScreenWidth) * INDICATOR_SCALE;
        }
        if (mCurrentPosition == position) {
            // When dragging forward from the selected page, the dot shrinks from 1.5; the same 540
            // of 1080 gives 1.5 × 0.5 = 0.75.
            scale = (INDICATOR_SCALE) * (1 - (float) positionOffsetPixels / mScreenWidth);
        }
        currentView.setScaleX(scale);
        currentView.setScaleY(scale);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageSelected(int position) {
        // With no adapter, or one page or none, there are no indicators to style.
        if (mViewPager.getAdapter() == null || mViewPager.getAdapter().getCount() <= 1) {
            return;
        }

        int nrTabs = mViewPager.getAdapter().getCount();
        mCurrentPosition = position;

        // Assumes one dot per adapter page, as createIndicators built them; a page count that
        // changed since then can index past the dots.
        for (int i = 0; i < nrTabs; i++) {
            if (i != mCurrentPosition) {
                View child = mLayoutIndicators.getChildAt(i);
                child.setBackgroundResource(mIndicatorDefault);
                child.setScaleX(1.0f);
                child.setScaleY(1.0f);
            }
        }

        View child = mLayoutIndicators.getChildAt(mCurrentPosition);
        child.setBackgroundResource(mIndicatorSelected);
        child.setScaleX(INDICATOR_SCALE);
        child.setScaleY(INDICATOR_SCALE);
    }

    private void createIndicators(ViewPager viewPager) {
        mLayoutIndicators.removeAllViews(); // Remove all indicators.

        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        int nrTabs = viewPager.getAdapter().getCount();
        if (nrTabs <= 1) {
            return;
        }

        // Dots on either side of the current page get the unselected drawable, and the current
        // page gets the selected one.
        for (int i = 0; i < mCurrentPosition; i++) {
            addIndicator(DEFAULT_INDICATOR_UNSELECTED, i);
        }

        addIndicator(DEFAULT_INDICATOR_SELECTED, mCurrentPosition);

        for (int i = mCurrentPosition + 1; i < nrTabs; i++) {
            addIndicator(DEFAULT_INDICATOR_UNSELECTED, i);
        }
    }

    private void addIndicator(int resId, int position) {
        View tabIndicator = new View(mLayoutIndicators.getContext());

        tabIndicator.setBackgroundResource(resId);
        // Adding with a width and height gives the dot LinearLayout.LayoutParams from its
        // container, which makes the cast below valid.
        mLayoutIndicators.addView(tabIndicator, this.mIndicatorDiameter, this.mIndicatorDiameter);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tabIndicator.getLayoutParams();
        layoutParams.leftMargin = mIndicatorMargin;
        layoutParams.rightMargin = mIndicatorMargin;
        tabIndicator.setLayoutParams(layoutParams);
    }
}
