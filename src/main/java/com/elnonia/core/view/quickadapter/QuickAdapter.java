package com.elnonia.core.view.quickadapter;

import android.content.Context;
import android.view.View;

/**
 * BaseQuickAdapter with the plain BaseAdapterHelper as holder; subclasses only write convert().
 */
public abstract class QuickAdapter<T> extends BaseQuickAdapter<T, BaseAdapterHelper> {

    public QuickAdapter(Context context, int layoutResId) {
        super(context, layoutResId);
    }

    @Override
    protected BaseAdapterHelper createHelper(View itemView) {
        return new BaseAdapterHelper(itemView);
    }
}
