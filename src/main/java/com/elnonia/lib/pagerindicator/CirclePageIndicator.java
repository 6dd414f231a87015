/*
 * Draws one dot per adapter page of a bound ViewPager and fills the dot of the current page.
 * setViewPager registers this view as the pager's page change listener, so onPageSelected updates
 * mCurrentPage and redraws. Every page event is also passed on to the listener set through
 * setOnPageChangeListener. Dot size and spacing are worked out from the view's own height and
 * width each time it draws.
 */
package com.elnonia.lib.pagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per page of the pager; the current page's dot is filled.
 */
public class CirclePageIndicator extends View implements PageIndicator {
    /**
     * Shared by every dot; onDraw switches its style between fill and stroke for each dot.
     */
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    private int mCurrentPage;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(0xFF607D8B);
    }

    public int getCurrentPage() {
        return mCurrentPage;
    }

    @Override
    public void setViewPager(ViewPager view) {
        // The listener is removed from the old pager first, even when it is the same pager, so
        // this view is never registered twice.
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
        mViewPager = view;
        mViewPager.addOnPageChangeListener(this);
        mCurrentPage = view.getCurrentItem();
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        mViewPager.setCurrentItem(item);
        mCurrentPage = item;
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mViewPager == null || mViewPager.getAdapter() == null) {
            return;
        }
        int count = mViewPager.getAdapter().getCount();
        // The radius is a quarter of the height, centres are three radii apart, and the row is
        // centred horizontally; with height 40, width 200 and 3 pages this gives radius 10, gap 30
        // and start (200 - 60) / 2 = 70, so the centres fall at 70, 100 and 130.
        float radius = getHeight() / 4f;
        float gap = radius * 3;
        float start = (getWidth() - gap * (count - 1)) / 2f;
        for (int i = 0; i < count; i++) {
            mPaint.setStyle(i == mCurrentPage ? Paint.Style.FILL : Paint.Style.STROKE);
            canvas.drawCircle(start + gap * i, getHeight() / 2f, radius, mPaint);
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
        mCurrentPage = position;
        invalidate();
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
