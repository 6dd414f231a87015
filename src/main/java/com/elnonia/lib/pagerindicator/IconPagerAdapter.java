package com.elnonia.lib.pagerindicator;

/**
 * Supplies one icon resource per page, plus the page count.
 */
public interface IconPagerAdapter {
    /**
     * Get icon representing the page at {@code index} in the adapter.
     */
    int getIconResId(int index);

    // From PagerAdapter
    int getCount();
}
