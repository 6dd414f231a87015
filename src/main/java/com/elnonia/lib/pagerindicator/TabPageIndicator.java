/*
 * Builds one TextView tab for each page of the bound pager's adapter inside a horizontal scroll
 * row and keeps the current page's tab bold. setViewPager registers this view as the pager's
 * listener and rebuilds the tabs. A tap, or onPageSelected from the pager, goes through
 * setCurrentItem, which moves the pager and restyles every tab. Page events are also forwarded to
 * the listener given to setOnPageChangeListener.
 */
package com.elnonia.lib.pagerindicator;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs, one per page title of the pager's adapter; tapping a tab shows its page and the
 * current page's tab is bold.
 */
public class TabPageIndicator extends HorizontalScrollView implements PageIndicator {
    /**
     * Holds only the tabs, in page order, so child i is the tab for page i and the casts to
     * TextView in setCurrentItem hold.
     */
    private final LinearLayout mTabs;
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;

    public TabPageIndicator(Context context) {
        this(context, null);
    }

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        mTabs = new LinearLayout(context);
        addView(mTabs);
    }

    @Override
    public void setViewPager(ViewPager view) {
        // Binding the same pager again returns early, so the listener is not added twice and the
        // tabs are not rebuilt.
        if (mViewPager == view) {
            return;
        }
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
        mViewPager = view;
        mViewPager.addOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        mViewPager.setCurrentItem(item);
        // Every tab is restyled, not only the old and new ones, so no stale bold tab is left
        // behind after a rebuild.
        for (int i = 0; i < mTabs.getChildCount(); i++) {
            ((TextView) mTabs.getChildAt(i)).setTypeface(null, i == item ? Typeface.BOLD : Typeface.NORMAL);
        }
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        // The tabs are rebuilt from scratch, which needs a bound pager; with no adapter the row is
        // left empty.
        mTabs.removeAllViews();
        PagerAdapter adapter = mViewPager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            final int index = i;
            TextView tab = new TextView(getContext());
            CharSequence title = adapter.getPageTitle(i);
            tab.setText(title == null ? "" : title);
            // Twelve dp converted to pixels; at density 2 this is 24 px on the sides and 12 px
            // above and below.
            int pad = (int) (12 * getResources().getDisplayMetrics().density);
            tab.setPadding(pad, pad / 2, pad, pad / 2);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentItem(index);
                }
            });
            mTabs.addView(tab);
        }
        // With no tabs there is nothing to bold, and the pager is not moved.
        if (count > 0) {
            setCurrentItem(mViewPager.getCurrentItem());
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        setCurrentItem(position);
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }
}
