/*
 * Backs the sliding menu list, one row per item showing the item's string form, with two positions
 * set from outside: the highlighted row and the separator row. getView either inflates a row or
 * reuses a recycled one, then resets text, selected state and minimum height on every call, so a
 * recycled view never keeps another row's look. isEnabled stops the separator from being picked.
 * The setters only store a position, so rows already on screen change only when the list next
 * redraws them.
 */
package com.elnonia.ui.main;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnonia.R;

import java.util.ArrayList;

/**
 * Rows of the sliding menu: one text each; the selected row is highlighted, the separator row is
 * a thin blank that cannot be picked.
 */
public class MenuAdapter extends BaseAdapter {

    private final LayoutInflater mInflater;
    /**
     * The caller's list is kept as given, not copied, so later changes to it show up on the next
     * redraw.
     */
    private final ArrayList mItems;
    /**
     * -1 matches no adapter position, so until the setters are called no row is highlighted and
     * none is a separator.
     */
    private int mSelectedPosition = -1;
    private int mSeparatorPosition = -1;

    public MenuAdapter(Activity activity, ArrayList items) {
        mInflater = LayoutInflater.from(activity);
        mItems = items;
    }

    public void setSelectedPosition(int position) {
        mSelectedPosition = position;
    }

    public void setSeparatorPosition(int position) {
        mSeparatorPosition = position;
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
    public boolean isEnabled(int position) {
        return position != mSeparatorPosition;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.listview_item_menu, parent, false);
        }
        TextView text = (TextView) convertView.findViewById(R.id.tv_name);
        // String.valueOf turns a null item into the text "null" instead of failing.
        text.setText(String.valueOf(mItems.get(position)));
        convertView.setSelected(position == mSelectedPosition);
        // Both branches must be set, because a recycled separator view would otherwise keep its
        // zero height on a normal row, or the reverse.
        convertView.setMinimumHeight(position == mSeparatorPosition ? 0
                : convertView.getResources().getDimensionPixelSize(R.dimen.menu_row_height));
        return convertView;
    }
}
