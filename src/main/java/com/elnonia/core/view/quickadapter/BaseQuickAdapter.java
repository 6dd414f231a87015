package com.elnonia.core.view.quickadapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a list of items that all use one row layout. Subclasses fill a row
 * in convert() and say how the holder is made.
 */
public abstract class BaseQuickAdapter<T, H extends BaseAdapterHelper> extends RecyclerView.Adapter<H> {

    public interface OnItemClickListener {
        /**
         * @param position position of the item in this adapter's data
         */
        void onItemClick(View view, int position);
    }

    protected final Context context;
    protected final int layoutResId;
    protected final List<T> data;
    private OnItemClickListener mOnItemClickListener;

    public BaseQuickAdapter(Context context, int layoutResId) {
        this.context = context;
        this.layoutResId = layoutResId;
        this.data = new ArrayList<T>();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /**
     * Appends the items and refreshes the list.
     */
    public void addAll(List<T> items) {
        data.addAll(items);
        notifyDataSetChanged();
    }

    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public H onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(layoutResId, parent, false);
        final H helper = createHelper(itemView);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null && helper.mDataPosition != RecyclerView.NO_POSITION) {
                    mOnItemClickListener.onItemClick(v, helper.mDataPosition);
                }
            }
        });
        return helper;
    }

    @Override
    public void onBindViewHolder(H helper, int position) {
        helper.mDataPosition = position;
        convert(helper, getItem(position), position);
    }

    /**
     * Makes the holder for a newly inflated row.
     */
    protected abstract H createHelper(View itemView);

    /**
     * Fills the row of the item at position.
     */
    protected abstract void convert(H helper, T item, int position);
}
