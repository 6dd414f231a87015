/*
 * Lets an adapter that wraps another hand back the inner RecyclerView adapter.
 */
package com.elnonia.core.view.recyclerview;

import android.support.v7.widget.RecyclerView;

public interface WrapperAdapter {

    public RecyclerView.Adapter getWrappedAdapter();
}
