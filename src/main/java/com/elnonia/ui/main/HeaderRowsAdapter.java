package com.elnonia.ui.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A list of header items (view type 0, not clickable) between the rows they head (view type 1),
 * as the older sectioned lists show them (events, team projects, chat members, feed).
 */
public abstract class HeaderRowsAdapter extends BaseAdapter {

    protected final LayoutInflater mInflater;
    protected final List mItems;

    protected HeaderRowsAdapter(Context context, List items) {
        mInflater = LayoutInflater.from(context);
        mItems = items;
    }

    /** Whether the item is a header rather than a row. */
    protected abstract boolean isHeader(Object item);

    /** The view of a header, convertView if there is one to reuse. */
    protected abstract View headerView(Object header, View convertView, ViewGroup parent);

    /** The view of a row, convertView if there is one to reuse. */
    protected abstract View rowView(Object row, View convertView, ViewGroup parent);

    /** convertView, or the layout inflated when there is none to reuse. */
    protected View reuse(View convertView, int layout, ViewGroup parent) {
        return convertView != null ? convertView : mInflater.inflate(layout, parent, false);
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return isHeader(mItems.get(position)) ? 0 : 1;
    }

    @Override
    public boolean isEnabled(int position) {
        return !isHeader(mItems.get(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object item = mItems.get(position);
        return isHeader(item) ? headerView(item, convertView, parent) : rowView(item, convertView, parent);
    }
}
