/*
 * Base for rows with a title and a second line: subclasses turn an item into each text through
 * title and subtitle, and this class handles counting, lookup and inflating the row layout. Items
 * are read straight from the list passed in, which is held by reference.
 */
package com.elnonia.ui.project;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import com.elnonia.R;

/**
 * Rows of the older project tabs (pages, posts, files): an icon, a title and a second line.
 */
abstract class OldListAdapter extends BaseAdapter {
    final Context context;
    /**
     * A raw List, so subclasses cast each item themselves; an element of the wrong type fails
     * inside title or subtitle with a ClassCastException.
     */
    final List items;

    OldListAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
    }

    abstract String title(Object item);

    abstract String subtitle(Object item);

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // No view holder is kept, so both text views are looked up again on every bind, recycled
        // rows included.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.old_list_row, parent, false);
        Object item = items.get(position);
        ((TextView) view.findViewById(R.id.old_row_title)).setText(title(item));
        ((TextView) view.findViewById(R.id.old_row_subtitle)).setText(subtitle(item));
        return view;
    }
}
