/*
 * No-op implementation of all three page change callbacks, extended by listeners that need only
 * one or two of them.
 */
package com.dramerio.redrawkeyboard.api;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager.OnPageChangeListener with empty bodies, so a listener overrides only what it needs.
 */
public class OnPageChangeAdapter implements ViewPager.OnPageChangeListener {

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
