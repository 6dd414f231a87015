/*
 * A horizontal pager that lays its children side by side, each as wide as the layout, and moves
 * between them by scrolling its own content. Touch moves drag the content directly. On release, a
 * fast fling or the nearest page decides the target, and scrollToPage animates there with the
 * Scroller, which computeScroll advances frame by frame. Measuring and the touch logic share
 * currentPage: measuring uses it to realign the scroll position. Each animated page change is
 * reported to the PageListener.
 */
package com.elnonia.ui.external;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

public class LeadScrollLayout extends ViewGroup {

	private int defaultPage = 0;

	private int currentPage;
	private float lastX;
	/**
	 * Obtained on a touch down and recycled on up or cancel, so it is null between gestures.
	 */
	private VelocityTracker velocityTracker;
	private PageListener pageListener;
	private Scroller scroller;

	public LeadScrollLayout(Context context) {
		super(context);
		init(context);
	}

	public LeadScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public LeadScrollLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * init method contain the detail on init
	 * 
	 * @param context
	 */
	private void init(Context context) {
		currentPage = defaultPage;
		scroller = new Scroller(context);
	}

	/**
	 * set monitor for page active event
	 * 
	 * @param pageListenner
	 */
	public final void setPageListener(PageListener pageListenner) {
		this.pageListener = pageListenner;
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			// Each frame copies the animated position and asks for another frame, until the
			// Scroller reports that it is finished.
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Children are positioned on every layout pass.
		int childLeft = 0;
		final int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			final View childView = getChildAt(i);
			if (childView.getVisibility() != View.GONE) {
				final int childWidth = childView.getMeasuredWidth();
				// Children are placed end to end from x = 0 at the top, so page n starts at n
				// times the child width; GONE children take no space.
				childView.layout(childLeft, 0, childLeft + childWidth,
						childView.getMeasuredHeight());
				childLeft += childWidth;
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int width = MeasureSpec.getSize(widthMeasureSpec);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			// Each child gets the parent's own spec, which makes it as wide as the layout.
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
		// Keeps the current page in view after a size change; for example, page 2 at width 1080
		// scrolls to 2160.
		scrollTo(currentPage * width, 0);
	}

	// smoothly scrolls to the given page and notifies the listener
	private void scrollToPage(int page) {
		// The page is clamped to the child range. When the content is already there, nothing
		// animates and the listener is not told.
		page = Math.max(0, Math.min(page, getChildCount() - 1));
		if (getScrollX() == (getWidth() * page)) {
			return;
		}
		final int dx = getWidth() * page - getScrollX();
		// The duration is two milliseconds per pixel, so a full 1080-pixel page takes 2160 ms.
		scroller.startScroll(getScrollX(), 0, dx, 0, Math.abs(dx) * 2);
		currentPage = page;
		invalidate();
		if (pageListener != null) {
			pageListener.onPageSelected(currentPage);
		}
	}

	/**
	 * detail info on the event of touch
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		final float x = event.getX();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			if (velocityTracker == null) {
				velocityTracker = VelocityTracker.obtain();
				velocityTracker.addMovement(event);
			}
			// A touch stops a running page animation where it is, so the drag continues from the
			// current position.
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}
			lastX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			final int deltaX = (int) (lastX - x);
			boolean enableScroll = false;
			// Drags that would scroll before the first page or past the last one are ignored;
			// lastX is not updated then, so the next delta is measured from the last accepted
			// position.
			if (getScrollX() <= 0 && deltaX < 0) {
				enableScroll = false;
			} else if (getScrollX() >= (getChildCount() - 1) * getWidth()
					&& deltaX > 0) {
				enableScroll = false;
			} else {
				enableScroll = true;
			}
			if (enableScroll) {
				if (velocityTracker != null) {
					velocityTracker.addMovement(event);
				}
				lastX = x;
				scrollBy(deltaX, 0);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			int velocityX = 0;
			if (velocityTracker != null) {
				velocityTracker.addMovement(event);
				// A unit of 1000 gives pixels per second. A positive value means the finger moved
				// right, which goes back one page.
				velocityTracker.computeCurrentVelocity(1000);
				velocityX = (int) velocityTracker.getXVelocity();
			}

			if (velocityX > 600 && currentPage > 0) {
				scrollToPage(currentPage - 1);
			} else if (velocityX < -600 && currentPage < getChildCount() - 1) {
				scrollToPage(currentPage + 1);
			} else {
				// Without a fling, the nearest page wins by rounding: at width 1080 a scroll of
				// 600 gives (600 + 540) / 1080 = 1, while a scroll of 500 gives 0.
				final int screenWidth = getWidth();
				scrollToPage((getScrollX() + (screenWidth / 2)) / screenWidth);
			}
			if (velocityTracker != null) {
				velocityTracker.recycle();
				velocityTracker = null;
			}
			break;
		}
		// Returning true for every action keeps the rest of the gesture coming to this view.
		return true;
	}

}
