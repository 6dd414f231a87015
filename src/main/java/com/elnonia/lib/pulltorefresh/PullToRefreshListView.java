package com.elnonia.lib.pulltorefresh;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView under a header that a pull down from the top of the list reveals: pulled past the
 * header's height and let go, it refreshes (the listener runs) until onRefreshComplete.
 */
public class PullToRefreshListView extends LinearLayout {
    private final ListView mListView;
    private final LinearLayout mHeader;
    private final ImageView mIcon;
    private final TextView mLabel;
    private final TextView mLastUpdated;
    private final int mTouchSlop;
    private final int mThreshold;
    private CharSequence mPullLabel = "Pull to refresh";
    private CharSequence mReleaseLabel = "Release to refresh";
    private CharSequence mRefreshingLabel = "Loading...";
    private OnRefreshListener mListener;
    private float mDownY;
    private boolean mPulling;
    private boolean mRefreshing;

    public PullToRefreshListView(Context context) {
        this(context, null);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mThreshold = (int) (60 * context.getResources().getDisplayMetrics().density);
        mHeader = new LinearLayout(context);
        mHeader.setOrientation(VERTICAL);
        mHeader.setGravity(Gravity.CENTER);
        mIcon = new ImageView(context);
        mLabel = new TextView(context);
        mLastUpdated = new TextView(context);
        mLastUpdated.setVisibility(GONE);
        mHeader.addView(mIcon);
        mHeader.addView(mLabel);
        mHeader.addView(mLastUpdated);
        mHeader.setVisibility(GONE);
        addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, mThreshold));
        mListView = new ListView(context);
        addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    public ListView getRefreshableView() {
        return mListView;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    /** The header's labels. */
    public ILoadingLayout getLoadingLayoutProxy() {
        return mLoadingLayout;
    }

    /** Hides the header when the refresh the listener started is done. */
    public void onRefreshComplete() {
        mRefreshing = false;
        mHeader.setVisibility(GONE);
    }

    private boolean atTop() {
        return mListView.getChildCount() == 0 || (mListView.getFirstVisiblePosition() == 0
                && mListView.getChildAt(0).getTop() >= mListView.getPaddingTop());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mDownY = event.getY();
            mPulling = false;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && !mRefreshing && atTop()
                && event.getY() - mDownY > mTouchSlop) {
            mPulling = true;
        }
        return mPulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mPulling) {
            return super.onTouchEvent(event);
        }
        float distance = event.getY() - mDownY;
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                mHeader.setVisibility(distance > 0 ? VISIBLE : GONE);
                mLabel.setText(distance >= mThreshold ? mReleaseLabel : mPullLabel);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mPulling = false;
                if (distance >= mThreshold && event.getAction() == MotionEvent.ACTION_UP) {
                    mRefreshing = true;
                    mLabel.setText(mRefreshingLabel);
                    if (mListener != null) {
                        mListener.onRefresh();
                    }
                } else {
                    mHeader.setVisibility(GONE);
                }
                return true;
            default:
                return true;
        }
    }

    private final ILoadingLayout mLoadingLayout = new ILoadingLayout() {
        @Override
        public void setLastUpdatedLabel(CharSequence label) {
            mLastUpdated.setText(label);
            mLastUpdated.setVisibility(label == null || label.length() == 0 ? GONE : VISIBLE);
        }

        @Override
        public void setLoadingDrawable(Drawable drawable) {
            mIcon.setImageDrawable(drawable);
        }

        @Override
        public void setPullLabel(CharSequence pullLabel) {
            mPullLabel = pullLabel;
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
            mLastUpdated.setTypeface(tf);
        }
    };
}
