package com.elnonia.lib.pagerindicator;

import android.support.v4.view.ViewPager;

/**
 * As an OnPageChangeListener, an indicator can receive the pager's page events. Callers register
 * their own listener through setOnPageChangeListener.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {

    /**
     * 绑定 PageIndicator 到 ViewPager
     * @param view
     */
    void setViewPager(ViewPager view);

    /**
     * 绑定 PageIndicator 到 ViewPager
     * @param view ViewPager
     * @param initialPosition 初始化位置
     */
    void setViewPager(ViewPager view, int initialPosition);

    /**
     * 设置当前页码
     * @param item 页码
     */
    void setCurrentItem(int item);

    /**
     * 设置页面切换监听器
     * @param listener listener
     */
    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    /**
     * notify dataset changed
     * @see android.support.v4.view.PagerAdapter#notifyDataSetChanged
     */
    void notifyDataSetChanged();
}
