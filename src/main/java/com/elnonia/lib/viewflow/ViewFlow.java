/*
 * Pages an Adapter horizontally. At most three child views are kept in mLoadedViews, laid side by
 * side one view width apart, and the view moves between them by changing its scroll offset.
 * setSelection rebuilds this buffer around a position. Drags in onTouchEvent move the offset, and
 * a release starts a Scroller animation through snapToScreen. computeScroll runs that animation
 * and, when it ends, postViewSwitched shifts the buffer one page and resets the offset.
 * mCurrentAdapterIndex and mCurrentBufferIndex must stay in step with mLoadedViews, and each
 * scroll change and page switch goes to the FlowIndicator.
 */
package com.elnonia.lib.viewflow;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

import java.util.LinkedList;

/**
 * Horizontal pager over an Adapter: one page fills the view, a swipe or a fling moves to the
 * neighbour page, and an optional timer moves on by itself. Only the shown page and its two
 * neighbours are kept as child views. A FlowIndicator set on it follows the scrolling.
 */
public class ViewFlow extends AdapterView<Adapter> {

    /**
     * Told each time another page has become the shown one.
     */
    public interface ViewSwitchListener {

        void onSwitched(View view, int position);

    }

    /**
     * Fling speed in pixels per second; a release faster than this moves one page, whatever the
     * offset.
     */
    private static final int SNAP_VELOCITY = 1000;
    /**
     * mNextScreen holds this value while no snap animation is pending.
     */
    private static final int INVALID_SCREEN = -1;
    private static final int TOUCH_STATE_REST = 0;
    private static final int TOUCH_STATE_SCROLLING = 1;

    /** child views for the adapter positions around the shown one, left to right */
    private final LinkedList<View> mLoadedViews = new LinkedList<View>();
    private Adapter mAdapter;
    private DataSetObserver mDataSetObserver;
    /** adapter position of the shown page */
    private int mCurrentAdapterIndex;
    /** index of the shown page in mLoadedViews */
    private int mCurrentBufferIndex;
    private int mNextScreen = INVALID_SCREEN;
    private Scroller mScroller;
    private VelocityTracker mVelocityTracker;
    private int mTouchState = TOUCH_STATE_REST;
    private float mLastMotionX;
    private int mTouchSlop;
    private int mMaximumVelocity;
    private FlowIndicator mIndicator;
    /** number of distinct pages an endless adapter cycles through; 0 means the adapter count */
    private int mSideBuffer;
    private long mTimeSpan = 3000;
    private boolean mAutoFlow;
    /**
     * The handler runs on the main looper, so the timer's page moves happen on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mAutoFlowRunnable = new Runnable() {
        @Override
        public void run() {
            if (!mAutoFlow) {
                return;
            }
            // A page being dragged is left alone; the timer tries again next time.
            if (mTouchState == TOUCH_STATE_REST && mAdapter != null && getWidth() > 0
                    && mAdapter.getCount() > 1) {
                // Before the last adapter position, the move is animated to the next loaded view;
                // on the last position, setSelection jumps to the first page without animation.
                if (mCurrentAdapterIndex + 1 < mAdapter.getCount()) {
                    snapToScreen(mCurrentBufferIndex + 1);
                } else {
                    setSelection(0);
                }
            }
            // The runnable reposts itself every time, also when it skipped a move. It keeps
            // running until stopAutoFlowTimer clears mAutoFlow or the view is detached.
            mHandler.postDelayed(this, mTimeSpan);
        }
    };

    public ViewFlow(Context context) {
        super(context);
        init();
    }

    public ViewFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ViewFlow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mScroller = new Scroller(getContext());
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        mTouchSlop = configuration.getScaledTouchSlop();
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    @Override
    public Adapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        setAdapter(adapter, 0);
    }

    /**
     * Sets the adapter and shows the page at initialPosition.
     */
    public void setAdapter(Adapter adapter, int initialPosition) {
        // The old adapter's observer is removed first, so a replaced adapter no longer rebuilds
        // this view.
        if (mAdapter != null && mDataSetObserver != null) {
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mDataSetObserver = new DataSetObserver() {
                @Override
                public void onChanged() {
                    // A data change rebuilds every page at the current position, which
                    // setSelection clamps to the new count.
                    setSelection(mCurrentAdapterIndex);
                }

                @Override
                public void onInvalidated() {
                    // The pages stay as they are until the data changes again.
                }
            };
            mAdapter.registerDataSetObserver(mDataSetObserver);
        }
        setSelection(initialPosition);
    }

    public void setFlowIndicator(FlowIndicator flowIndicator) {
        mIndicator = flowIndicator;
        // flowIndicator must not be null; it is told about this view at once and reads the current
        // position from it.
        mIndicator.setViewFlow(this);
    }

    /**
     * Interval of the auto-flow timer in milliseconds.
     */
    public void setTimeSpan(long timeSpan) {
        mTimeSpan = timeSpan;
    }

    /**
     * Number of distinct pages that an endless adapter (one that repeats its pages over a large
     * count) cycles through; the indicator shows that many.
     */
    public void setmSideBuffer(int sideBuffer) {
        mSideBuffer = sideBuffer;
        // The indicator's size depends on getViewsCount, so it is measured again.
        if (mIndicator instanceof View) {
            ((View) mIndicator).requestLayout();
            ((View) mIndicator).invalidate();
        }
    }

    /**
     * Number of pages the indicator shows.
     */
    public int getViewsCount() {
        if (mSideBuffer > 0) {
            return mSideBuffer;
        }
        return mAdapter == null ? 0 : mAdapter.getCount();
    }

    /**
     * Moves on one page every time span until stopAutoFlowTimer; from the last page it goes back
     * to the first.
     */
    public void startAutoFlowTimer() {
        mAutoFlow = true;
        // Removing the callback first keeps a single pending run, so repeated starts do not speed
        // up the timer.
        mHandler.removeCallbacks(mAutoFlowRunnable);
        mHandler.postDelayed(mAutoFlowRunnable, mTimeSpan);
    }

    public void stopAutoFlowTimer() {
        mAutoFlow = false;
        mHandler.removeCallbacks(mAutoFlowRunnable);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts a timer that onDetachedFromWindow removed, as long as auto-flow is still on.
        if (mAutoFlow) {
            mHandler.removeCallbacks(mAutoFlowRunnable);
            mHandler.postDelayed(mAutoFlowRunnable, mTimeSpan);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // A view that left the window does not keep its timer running.
        mHandler.removeCallbacks(mAutoFlowRunnable);
        super.onDetachedFromWindow();
    }

    @Override
    public View getSelectedView() {
        // Guards the empty buffer, which happens when the adapter is null or has no items.
        return mCurrentBufferIndex < mLoadedViews.size() ? mLoadedViews.get(mCurrentBufferIndex) : null;
    }

    @Override
    public int getSelectedItemPosition() {
        return mCurrentAdapterIndex;
    }

    /**
     * Shows the page at position at once, without scrolling there.
     */
    @Override
    public void setSelection(int position) {
        // Any running snap is dropped so that computeScroll cannot shift the rebuilt buffer.
        mNextScreen = INVALID_SCREEN;
        mScroller.forceFinished(true);
        removeAllViewsInLayout();
        mLoadedViews.clear();
        if (mAdapter == null || mAdapter.getCount() == 0) {
            mCurrentAdapterIndex = 0;
            mCurrentBufferIndex = 0;
            requestLayout();
            return;
        }
        int count = mAdapter.getCount();
        // Example: with 5 items, position 9 becomes 4 and position -2 becomes 0.
        position = Math.max(0, Math.min(position, count - 1));
        mCurrentAdapterIndex = position;
        // Loads the shown page and up to one neighbour on each side. Example: position 0 of 5
        // loads 0 and 1 with buffer index 0, and position 2 loads 1 to 3 with buffer index 1.
        int first = Math.max(0, position - 1);
        int last = Math.min(count - 1, position + 1);
        for (int i = first; i <= last; i++) {
            mLoadedViews.addLast(makeAndAddView(i, true, null));
        }
        mCurrentBufferIndex = position - first;
        requestLayout();
        // Before the first layout the width is 0; onLayout then scrolls to the right page.
        scrollTo(mCurrentBufferIndex * getWidth(), 0);
        notifySwitched();
    }

    /**
     * convertView, when given, is a view just taken out of the buffer, handed to the adapter to
     * refill.
     */
    private View makeAndAddView(int position, boolean addToEnd, View convertView) {
        View child = mAdapter.getView(position, convertView, this);
        ViewGroup.LayoutParams params = child.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // addViewInLayout avoids a layout request per child; index -1 appends and 0 puts the child
        // in front, matching where the caller puts the view in mLoadedViews.
        addViewInLayout(child, addToEnd ? -1 : 0, params, true);
        return child;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int maxWidth = 0;
        int maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            // Each child is measured a full page wide, or at its own width when the width is
            // unspecified.
            int childWidthSpec = widthMode == MeasureSpec.UNSPECIFIED
                    ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                    : MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY);
            // Without an exact height, the child's own layout height decides the size within the
            // parent's spec.
            int childHeightSpec = heightMode == MeasureSpec.EXACTLY
                    ? MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY)
                    : getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(), lp.height);
            child.measure(childWidthSpec, childHeightSpec);
            maxWidth = Math.max(maxWidth, child.getMeasuredWidth());
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }
        int width = widthMode == MeasureSpec.UNSPECIFIED ? maxWidth : widthSize;
        int height;
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else {
            // The view wraps its tallest child plus padding, capped by any AT_MOST limit.
            height = maxHeight + getPaddingTop() + getPaddingBottom();
            if (heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(height, heightSize);
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children sit side by side from x 0, so the child at buffer index i starts at i times the
        // page width; GONE children still take their slot so this mapping holds.
        int childLeft = 0;
        int pageWidth = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                child.layout(childLeft, getPaddingTop(), childLeft + pageWidth,
                        getPaddingTop() + child.getMeasuredHeight());
            }
            childLeft += pageWidth;
        }
        // Outside a scroll the shown page is kept in place, also when the page width changed.
        if (mScroller.isFinished() && mTouchState == TOUCH_STATE_REST) {
            scrollTo(mCurrentBufferIndex * pageWidth, 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (getChildCount() == 0) {
            return false;
        }
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                mLastMotionX = ev.getX();
                obtainVelocityTracker().addMovement(ev);
                // A touch down while a snap animation runs is taken over at once, so the finger
                // stops the scroll.
                mTouchState = mScroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
                break;
            case MotionEvent.ACTION_MOVE:
                obtainVelocityTracker().addMovement(ev);
                // Only a horizontal move past the touch slop makes the drag this view's own; the
                // parent is then asked not to take the gesture back.
                if (Math.abs(ev.getX() - mLastMotionX) > mTouchSlop) {
                    mTouchState = TOUCH_STATE_SCROLLING;
                    mLastMotionX = ev.getX();
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mTouchState == TOUCH_STATE_SCROLLING) {
                    // A release after this view took the drag goes through onTouchEvent so that
                    // the page snaps.
                    return onTouchEvent(ev);
                }
                releaseVelocityTracker();
                mTouchState = TOUCH_STATE_REST;
                break;
            default:
                break;
        }
        return mTouchState == TOUCH_STATE_SCROLLING;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (getChildCount() == 0) {
            return false;
        }
        obtainVelocityTracker().addMovement(ev);
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                mTouchState = mScroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                mLastMotionX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                float x = ev.getX();
                // A positive delta means the finger moved left, which scrolls towards later pages.
                int deltaX = (int) (mLastMotionX - x);
                if (mTouchState != TOUCH_STATE_SCROLLING && Math.abs(deltaX) > mTouchSlop) {
                    mTouchState = TOUCH_STATE_SCROLLING;
                }
                if (mTouchState == TOUCH_STATE_SCROLLING) {
                    mLastMotionX = x;
                    int scrollX = getScrollX();
                    int maxX = (getChildCount() - 1) * getWidth();
                    // The drag stops at the first and the last loaded page.
                    int target = Math.max(0, Math.min(maxX, scrollX + deltaX));
                    scrollBy(target - scrollX, 0);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mTouchState == TOUCH_STATE_SCROLLING) {
                    VelocityTracker tracker = obtainVelocityTracker();
                    // The velocity comes out in pixels per second, capped at the system maximum.
                    tracker.computeCurrentVelocity(1000, mMaximumVelocity);
                    int velocityX = (int) tracker.getXVelocity();
                    // A positive velocity is a swipe to the right, so it goes back a page.
                    // Example: 1500 moves back, while 800 falls through to the nearest page.
                    if (velocityX > SNAP_VELOCITY && mCurrentBufferIndex > 0) {
                        snapToScreen(mCurrentBufferIndex - 1);
                    } else if (velocityX < -SNAP_VELOCITY && mCurrentBufferIndex < getChildCount() - 1) {
                        snapToScreen(mCurrentBufferIndex + 1);
                    } else {
                        snapToDestination();
                    }
                }
                releaseVelocityTracker();
                mTouchState = TOUCH_STATE_REST;
                break;
            case MotionEvent.ACTION_CANCEL:
                snapToDestination();
                releaseVelocityTracker();
                mTouchState = TOUCH_STATE_REST;
                break;
            default:
                break;
        }
        return true;
    }

    private VelocityTracker obtainVelocityTracker() {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        return mVelocityTracker;
    }

    private void releaseVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    private void snapToDestination() {
        int width = getWidth();
        if (width == 0) {
            return;
        }
        // Rounds to the nearest page. Example: with a width of 1000, a scroll of 1600 gives
        // (1600+500)/1000 = 2, and a scroll of 1400 gives 1.
        snapToScreen((getScrollX() + width / 2) / width);
    }

    private void snapToScreen(int whichScreen) {
        if (getChildCount() == 0) {
            return;
        }
        whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
        // Kept so that computeScroll can tell, once the animation ends, how many loaded views were
        // passed.
        mNextScreen = whichScreen;
        int delta = whichScreen * getWidth() - getScrollX();
        // The duration is two milliseconds per pixel, at most 600: 200 px take 400 ms, and 1000 px
        // take 600 ms.
        mScroller.startScroll(getScrollX(), 0, delta, 0, Math.min(600, Math.abs(delta) * 2));
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            // Keeps computeScroll running on each frame until the Scroller is done.
            postInvalidate();
        } else if (mNextScreen != INVALID_SCREEN) {
            // direction counts the loaded views moved, negative towards earlier pages. A snap back
            // to the same page gives 0, which postViewSwitched ignores.
            int direction = mNextScreen - mCurrentBufferIndex;
            mNextScreen = INVALID_SCREEN;
            postViewSwitched(direction);
        }
    }

    /**
     * After a scroll ended one page further: loads the new neighbour and drops the page that is
     * now two pages away, reusing its view.
     */
    private void postViewSwitched(int direction) {
        if (direction == 0 || mAdapter == null) {
            return;
        }
        if (Math.abs(direction) > 1) {
            // A long drag can end two pages away: one page at a time.
            int step = direction > 0 ? 1 : -1;
            postViewSwitched(step);
            postViewSwitched(direction - step);
            return;
        }
        int count = mAdapter.getCount();
        if (direction > 0) {
            mCurrentAdapterIndex++;
            mCurrentBufferIndex++;
            View recycled = null;
            // When a page lies before the new current one, the first view, now two pages behind,
            // is dropped and the index goes back to 1. Example: [3,4,5] at 4 moving forward gives
            // [4,5,6] at index 1, and the view of page 3 is reused for page 6.
            if (mCurrentBufferIndex > 1) {
                recycled = mLoadedViews.removeFirst();
                removeViewInLayout(recycled);
                mCurrentBufferIndex--;
            }
            int newPosition = mCurrentAdapterIndex + 1;
            // At the adapter's last position there is no next page, so the buffer keeps two views.
            if (newPosition < count) {
                mLoadedViews.addLast(makeAndAddView(newPosition, true, recycled));
            }
        } else {
            mCurrentAdapterIndex--;
            mCurrentBufferIndex--;
            View recycled = null;
            // The last view is dropped only when two views lie to the right of the new current
            // one.
            if (mLoadedViews.size() - 1 - mCurrentBufferIndex > 1) {
                recycled = mLoadedViews.removeLast();
                removeViewInLayout(recycled);
            }
            int newPosition = mCurrentAdapterIndex - 1;
            if (newPosition >= 0) {
                mLoadedViews.addFirst(makeAndAddView(newPosition, false, recycled));
                // Adding at the front shifts every buffer index, so the current index follows.
                mCurrentBufferIndex++;
            }
        }
        requestLayout();
        // The children moved within the buffer, so the offset is reset to keep the shown page
        // where it is on screen.
        scrollTo(mCurrentBufferIndex * getWidth(), 0);
        notifySwitched();
    }

    @Override
    protected void onScrollChanged(int h, int v, int oldh, int oldv) {
        super.onScrollChanged(h, v, oldh, oldv);
        if (mIndicator != null) {
            // The indicator gets the offset counted from adapter position 0.
            int offset = (mCurrentAdapterIndex - mCurrentBufferIndex) * getWidth();
            mIndicator.onScrolled(h + offset, v, oldh + offset, oldv);
        }
    }

    private void notifySwitched() {
        if (mIndicator != null) {
            mIndicator.onSwitched(getSelectedView(), mCurrentAdapterIndex);
        }
    }
}
