/*
 * Hosts a ViewPager as its first child, narrower than the screen, so neighbouring pages stay
 * partly visible at the sides. Clipping is off, so those pages draw outside the pager's bounds.
 * Every touch on the container is forwarded to the pager, shifted so the gesture begins at the
 * container's centre. While the pager scrolls, the container redraws so the pages it shows stay
 * current.
 */
package com.elnonia.ui.tasklist;

import android.content.Context;
import android.graphics.Point;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.elnonia.core.base.DisplayInfo;

public class PagerContainer extends FrameLayout implements ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    private Point centerPoint = new Point();
    private Point touchPoint = new Point();
    boolean isScrolling = false;

    public PagerContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PagerContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public PagerContainer(Context context) {
        super(context);
        init();
    }

    private void init() {
        // With child clipping off, pages beside the pager's bounds are still drawn inside the
        // container; the container also draws through a software layer.
        setClipChildren(false);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    public final ViewPager getViewPager() {
        return viewPager;
    }

    @Override
    protected void onFinishInflate() {
        try {
            viewPager = (ViewPager) getChildAt(0);
            // Integer division comes first: a 1080-pixel screen gives 108 * 8 = 864 pixels of
            // pager width.
            FrameLayout.LayoutParams layoutParams =
                    new FrameLayout.LayoutParams(DisplayInfo.screenWidth / 10 * 8,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            // Five percent of the width, so 54 on a 1080-pixel screen: 108-pixel side margins and
            // a 54-pixel top margin.
            int margin = (int)(DisplayInfo.screenWidth * 0.05);

            layoutParams.setMargins(margin * 2, margin, margin * 2, 0);
            viewPager.setLayoutParams(layoutParams);
            viewPager.setOnPageChangeListener(this);
        } catch (Exception e) {
            throw new IllegalStateException("The root child of PagerContainer must be a ViewPager");
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchPoint.x = (int) event.getX();
                touchPoint.y = (int) event.getY();
                break;
        }
        // Each event is moved by the gap between the centre and the down point: in a 1000 x 600
        // container, a touch down at (100, 50) is shifted by (400, 250), so the pager sees a
        // gesture starting at its centre with the same relative motion.
        event.offsetLocation(centerPoint.x - touchPoint.x, centerPoint.y - touchPoint.y);
        return viewPager.dispatchTouchEvent(event);
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        // The centre used as the forwarding target for touches is kept up to date with the
        // container's size.
        centerPoint.x = w / 2;
        centerPoint.y = h / 2;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Any state other than idle (dragging or settling) counts as scrolling.
        isScrolling = state != ViewPager.SCROLL_STATE_IDLE;
        Log.i("pager", "onPageScrollStateChanged" + state);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Redraws only while a scroll is under way, so the container repaints the pages it draws
        // outside the pager as they move.
        if (isScrolling) {
            invalidate();
        }
        Log.i("pager", "onPageScrolled" + isScrolling);
    }

    @Override
    public void onPageSelected(int position) {
    }
}
