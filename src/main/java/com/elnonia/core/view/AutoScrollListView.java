package com.elnonia.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView that can be asked to bring a row to the top before it is laid out: the request is
 * kept and carried out after the next layout.
 */
public class AutoScrollListView extends ListView {
    private int mPendingPosition = -1;
    private boolean mPendingSmooth;
    private int mPendingDuration;
    private int mPendingOffset;

    public AutoScrollListView(Context context) {
        super(context);
    }

    public AutoScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoScrollListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Scrolls so that the row at position sits offset pixels below the top of the list.
     *
     * @param smooth   true scrolls over duration ms, false jumps
     * @param duration length of the smooth scroll in ms
     * @param offset   distance in pixels between the top of the list and the row
     */
    public void requestPositionToScreen(int position, boolean smooth, int duration, int offset) {
        if (position < 0) {
            return;
        }
        mPendingPosition = position;
        mPendingSmooth = smooth;
        mPendingDuration = duration;
        mPendingOffset = offset;
        if (getWidth() > 0 && getHeight() > 0 && !isLayoutRequested()) {
            post(new Runnable() {
                @Override
                public void run() {
                    runPendingScroll();
                }
            });
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mPendingPosition >= 0) {
            post(new Runnable() {
                @Override
                public void run() {
                    runPendingScroll();
                }
            });
        }
    }

    private void runPendingScroll() {
        int position = mPendingPosition;
        if (position < 0 || getAdapter() == null) {
            return;
        }
        mPendingPosition = -1;
        position = Math.min(position, getAdapter().getCount() - 1);
        if (position < 0) {
            return;
        }
        if (mPendingSmooth) {
            smoothScrollToPositionFromTop(position, mPendingOffset, mPendingDuration);
        } else {
            setSelectionFromTop(position, mPendingOffset);
        }
    }
}
