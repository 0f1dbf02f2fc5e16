/*
 * Stand-in for the page indicator library: indicators that follow a ViewPager,
 * with only the members the SDK calls.
 */
package com.teltevik.viewpagerindicator;

import android.graphics.drawable.Drawable;

/**
 * A pager adapter whose pages have tab icons.
 */
public interface IconPagerAdapter {

    Drawable getIconDrawable(int index);
}
