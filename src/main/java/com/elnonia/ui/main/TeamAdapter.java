package com.elnonia.ui.main;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnonia.R;
import com.elnonia.data.entity.ProjectItem;
import com.elnonia.data.entity.SectionHeader;

import java.util.ArrayList;

/**
 * The sectioned project list of a team: SectionHeader rows (titles, not clickable) and
 * ProjectItem rows (project names).
 */
public class TeamAdapter extends BaseAdapter {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_PROJECT = 1;

    private final LayoutInflater mInflater;
    private final ArrayList mItems;

    public TeamAdapter(Activity activity, ArrayList items) {
        mInflater = LayoutInflater.from(activity);
        mItems = items;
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
        return mItems.get(position) instanceof SectionHeader ? TYPE_HEADER : TYPE_PROJECT;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) == TYPE_PROJECT;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        boolean header = getItemViewType(position) == TYPE_HEADER;
        if (convertView == null) {
            convertView = mInflater.inflate(header ? R.layout.listview_item_section
                    : R.layout.listview_item_menu, parent, false);
        }
        Object item = mItems.get(position);
        if (header) {
            ((TextView) convertView.findViewById(R.id.tv_classify)).setText(((SectionHeader) item).title);
        } else {
            ((TextView) convertView.findViewById(R.id.tv_name)).setText(((ProjectItem) item).name);
        }
        return convertView;
    }
}
