package com.elnonia.lib.pulltorefresh;

/**
 * Told when the user has pulled a {@link PullToRefreshListView} down far enough and let go.
 */
public interface OnRefreshListener {
    void onRefresh();
}
