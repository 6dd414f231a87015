package com.elnonia.lib.pulltorefresh;

import android.view.View;

/**
 * This interface defines two methods used by the PullToRefresh widget to ensure that
 * setEmptyView calls get directed to the inner ListView.
 */
public interface EmptyViewMethodAccessor {

    /**
     * Calls the internal setEmptyViewInternal method
     */
    public void setEmptyViewInternal(View emptyView);

    /**
     * Should call PullToRefreshAdapterViewBase.this.setEmptyView() to set the Empty View on the
     * Refreshable View
     */
    public void setEmptyView(View emptyView);

}
