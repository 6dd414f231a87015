/*
 * Wraps a ListView whose first row is a header that grows as the user drags down from the top of
 * the list. onInterceptTouchEvent watches each gesture and takes it over once it moves down past
 * the touch slop while the list is at its top. onTouchEvent then sizes the header to half the drag
 * and switches its label between the pull and release texts. Letting go at full height keeps the
 * header open, shows the refreshing label and calls the listener, and touches are left to the list
 * until onRefreshComplete closes the header.
 */
package com.elnonia.lib.pulltorefresh;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elnonia.R;

/**
 * A list that refreshes when pulled down from its top. The pull header is the list's first row
 * (a header view of no height at rest), so the list's item positions start at 1; pulling it open
 * past its full height and letting go calls the {@link OnRefreshListener}, and the header stays
 * open with the refreshing label until {@link #onRefreshComplete()}.
 */
public class PullToRefreshListView extends FrameLayout {

    /**
     * The full header height in dp; a drag must open the header at least this far for a release to
     * start a refresh.
     */
    private static final int HEADER_DP = 56;

    private final ListView mListView;
    private final Header mHeader;
    private final int mHeaderHeight;
    private final int mTouchSlop;
    private OnRefreshListener mListener;
    private boolean mRefreshing;
    /**
     * Set once the gesture has been taken over and cleared when it ends; it decides whether
     * onTouchEvent handles the drag itself or passes it to the frame.
     */
    private boolean mPulling;
    private float mDownY;

    public PullToRefreshListView(Context context) {
        this(context, null);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // At density 2 this is 112 px, and because the header grows by half the drag, the finger
        // must travel 224 px.
        mHeaderHeight = (int) (HEADER_DP * context.getResources().getDisplayMetrics().density);
        mListView = new ListView(context);
        // Given the framework list id, so it can be found with findViewById(android.R.id.list).
        mListView.setId(android.R.id.list);
        mHeader = new Header(context);
        // Added as a non-selectable header so it is never picked as an item; it shifts every item
        // position by one.
        mListView.addHeaderView(mHeader, null, false);
        addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mHeader.setHeight(0);
    }

    public ListView getRefreshableView() {
        return mListView;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    /** The labels of the pull header. */
    public ILoadingLayout getLoadingLayoutProxy() {
        return mHeader;
    }

    /** The refresh has ended: the header closes. */
    public void onRefreshComplete() {
        mRefreshing = false;
        // The label is reset so the next pull starts from the pull text.
        mHeader.showPull();
        mHeader.setHeight(0);
    }

    private boolean atTop() {
        // Position 0 is the header, so the list counts as at its top when that row is visible and
        // not partly scrolled above the edge; an empty list also counts as at its top.
        return mListView.getFirstVisiblePosition() == 0
                && (mListView.getChildCount() == 0 || mListView.getChildAt(0).getTop() >= 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While a refresh is running, no gesture is taken over, so the list scrolls normally.
        if (mRefreshing) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getY();
                mPulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mPulling && atTop() && event.getY() - mDownY > mTouchSlop) {
                    mPulling = true;
                }
                break;
        }
        // Returning true takes the rest of the gesture away from the list and sends it to
        // onTouchEvent.
        return mPulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mPulling) {
            return super.onTouchEvent(event);
        }
        // A drag 150 px below mDownY gives 75; an upward drag clamps to 0.
        int height = Math.max(0, (int) ((event.getY() - mDownY) / 2));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                mHeader.setHeight(height);
                if (height >= mHeaderHeight) {
                    mHeader.showRelease();
                } else {
                    mHeader.showPull();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mPulling = false;
                // A cancel, or a release short of full height, closes the header without
                // refreshing.
                if (event.getActionMasked() == MotionEvent.ACTION_UP && height >= mHeaderHeight) {
                    mRefreshing = true;
                    mHeader.setHeight(mHeaderHeight);
                    mHeader.showRefreshing();
                    if (mListener != null) {
                        mListener.onRefresh();
                    }
                } else {
                    mHeader.setHeight(0);
                }
                return true;
        }
        return true;
    }

    /** The pull header row: an icon, the state label and the last-updated label. */
    private static final class Header extends LinearLayout implements ILoadingLayout {
        private final ImageView mIcon;
        private final TextView mLabel;
        private final TextView mUpdated;
        private CharSequence mPullLabel;
        private CharSequence mReleaseLabel;
        private CharSequence mRefreshingLabel;

        Header(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            setGravity(Gravity.CENTER);
            mIcon = new ImageView(context);
            addView(mIcon);
            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(VERTICAL);
            texts.setGravity(Gravity.CENTER_HORIZONTAL);
            mLabel = new TextView(context);
            mUpdated = new TextView(context);
            mUpdated.setVisibility(GONE);
            texts.addView(mLabel);
            texts.addView(mUpdated);
            addView(texts);
            mPullLabel = context.getString(R.string.pull_to_refresh_pull);
            mReleaseLabel = context.getString(R.string.pull_to_refresh_release);
            mRefreshingLabel = context.getString(R.string.pull_to_refresh_refreshing);
            showPull();
        }

        void setHeight(int height) {
            // As a list row the header needs AbsListView layout params; one is created if none is
            // set yet, and only its height changes.
            android.widget.AbsListView.LayoutParams params = (android.widget.AbsListView.LayoutParams) getLayoutParams();
            if (params == null) {
                params = new android.widget.AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, height);
            }
            params.height = height;
            setLayoutParams(params);
        }

        void showPull() {
            mLabel.setText(mPullLabel);
        }

        void showRelease() {
            mLabel.setText(mReleaseLabel);
        }

        void showRefreshing() {
            mLabel.setText(mRefreshingLabel);
        }

        @Override
        public void setLastUpdatedLabel(CharSequence label) {
            mUpdated.setText(label);
            // A null or empty label hides the line instead of leaving a blank row.
            mUpdated.setVisibility(label == null || label.length() == 0 ? GONE : VISIBLE);
        }

        @Override
        public void setLoadingDrawable(Drawable drawable) {
            mIcon.setImageDrawable(drawable);
        }

        @Override
        public void setPullLabel(CharSequence pullLabel) {
            // The pull label is the one shown at rest, so it is applied at once; the release and
            // refreshing labels take effect at their next state change.
            mPullLabel = pullLabel;
            showPull();
        }

        @Override
        public void setRefreshingLabel(CharSequence refreshingLabel) {
            mRefreshingLabel = refreshingLabel;
        }

        @Override
        public void setReleaseLabel(CharSequence releaseLabel) {
            mReleaseLabel = releaseLabel;
        }

        @Override
        public void setTextTypeface(Typeface tf) {
            mLabel.setTypeface(tf);
            mUpdated.setTypeface(tf);
        }
    }
}
