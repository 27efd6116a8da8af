/*
 * ViewPager with a switch for user swiping. When swiping is off, both touch methods return false,
 * so drags reach the pages' children.
 */
package com.dramerio.redrawkeyboard.api;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose swiping can be switched off; pages can still be changed in code or by the tabs.
 */
public class ToggleScrollableViewPager extends ViewPager {

    private boolean mPagingEnabled = true;

    public ToggleScrollableViewPager(Context context) {
        super(context);
    }

    public ToggleScrollableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        mPagingEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Not intercepting lets child views take the whole gesture.
        return mPagingEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false also ignores touches that reach the pager itself; setCurrentItem still
        // changes pages.
        return mPagingEnabled && super.onTouchEvent(ev);
    }
}
