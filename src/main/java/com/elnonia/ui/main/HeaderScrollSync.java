package com.elnonia.ui.main;

import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the horizontal scroll views of the main screen's header in step: when one of the bound
 * views scrolls, the others follow to the same position.
 */
public class HeaderScrollSync {

    private final List<HorizontalScrollView> mViews = new ArrayList<HorizontalScrollView>();
    private boolean mSyncing;

    public void bindScrollView(final HorizontalScrollView view) {
        if (mViews.contains(view)) {
            return;
        }
        mViews.add(view);
        view.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            private int mLastScrollX = view.getScrollX();

            @Override
            public void onScrollChanged() {
                int scrollX = view.getScrollX();
                if (scrollX == mLastScrollX) {
                    return;
                }
                mLastScrollX = scrollX;
                if (mSyncing) {
                    return;
                }
                mSyncing = true;
                for (HorizontalScrollView other : mViews) {
                    if (other != view && other.getScrollX() != view.getScrollX()) {
                        other.scrollTo(view.getScrollX(), other.getScrollY());
                    }
                }
                mSyncing = false;
            }
        });
    }
}
