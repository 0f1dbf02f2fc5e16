/*
 * Stand-in for the page indicator library: indicators that follow a ViewPager,
 * with only the members the SDK calls.
 */
package com.teltevik.viewpagerindicator;

import android.support.v4.view.ViewPager;

/**
 * An indicator of a pager's pages. It listens to the pager and forwards every page change to
 * the listener set on it.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {

    void setViewPager(ViewPager view);

    void setCurrentItem(int item);

    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
}
