/*
 * Serves page views that already exist from activity.pages. Each page object is the view itself:
 * instantiateItem adds it, destroyItem removes it and isViewFromObject compares by identity.
 */
package com.zaltaza.dips;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pages of the watch logger: the strike/dip reading and the settings list.
 */
final class WearPagerAdapter extends PagerAdapter {
    final WearLoggerActivity activity;

    WearPagerAdapter(WearLoggerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final int getCount() {
        // Must not exceed pages.length, or instantiateItem would index past the array.
        return activity.pageCount;
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        View page = activity.pages[position];
        // Adding a view that still has a parent throws, so destroyItem must have detached the page
        // before it is instantiated again.
        container.addView(page);
        return page;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object page) {
        container.removeView((View) page);
    }

    @Override
    public final boolean isViewFromObject(View view, Object page) {
        return view == page;
    }
}
