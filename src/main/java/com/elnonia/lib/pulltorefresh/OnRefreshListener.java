package com.elnonia.lib.pulltorefresh;

/**
 * Told when the user pulls a PullToRefreshListView down far enough and lets go.
 */
public interface OnRefreshListener {
    void onRefresh();
}
