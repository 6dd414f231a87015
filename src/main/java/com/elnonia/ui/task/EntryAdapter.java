package com.elnonia.ui.task;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnonia.R;
import com.elnonia.data.entity.Entry_Simple;

import java.util.ArrayList;

/**
 * Rows of {@link EntryActivity}: each entry's name, the selected one marked.
 */
public class EntryAdapter extends BaseAdapter {
    private final Context mContext;
    private final ArrayList<Entry_Simple> mEntries;
    private String mSelectedId;

    public EntryAdapter(Context context, ArrayList<Entry_Simple> entries) {
        mContext = context;
        mEntries = entries;
    }

    /** Marks the entry with this id. */
    public void setSelected(String entryId) {
        mSelectedId = entryId;
    }

    @Override
    public int getCount() {
        return mEntries.size();
    }

    @Override
    public Object getItem(int position) {
        return mEntries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.listview_item_task_simple, parent, false);
        Entry_Simple entry = mEntries.get(position);
        ((TextView) view.findViewById(R.id.tv_name)).setText(entry.name);
        ((TextView) view.findViewById(R.id.tv_detail)).setText(
                entry.id != null && entry.id.equals(mSelectedId) ? "\u2713" : "");
        return view;
    }
}
