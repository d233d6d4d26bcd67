package com.telsavan.batterysaver.ui.view.pagerindicator;

/**
 * Supplies one drawable resource id per page, indexed like the pages.
 */
public interface IconPagerAdapter {
    /**
     * Get icon representing the page at <code>index</code> in the adapter.
     */
    int getIconResId(int index);

    // From PagerAdapter
    int getCount();
}
