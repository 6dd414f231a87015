/*
 * Adapter over a raw list of Project entities. Each row shows only the project's name, in
 * R.id.tv_name. The public constructor uses listview_item_menu, and subclasses may pass any layout
 * that has tv_name.
 */
package com.elnonia.ui.uipublic;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnonia.R;
import com.elnonia.data.entity.Project;

import java.util.ArrayList;

/**
 * A grid or list of the older project entities: one cell with the project's name each.
 */
public class ProjectAdapter extends BaseAdapter {

    private final LayoutInflater mInflater;
    private final ArrayList mProjects;
    private final int mLayout;

    public ProjectAdapter(Activity activity, ArrayList projects) {
        this(activity, projects, R.layout.listview_item_menu);
    }

    /** Rows of another layout that has the name's R.id.tv_name. */
    protected ProjectAdapter(Activity activity, ArrayList projects, int layout) {
        mInflater = LayoutInflater.from(activity);
        mProjects = projects;
        mLayout = layout;
    }

    @Override
    public int getCount() {
        return mProjects.size();
    }

    @Override
    public Object getItem(int position) {
        return mProjects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when none is offered for reuse. A reused row keeps its views and
        // only gets its text replaced.
        if (convertView == null) {
            convertView = mInflater.inflate(mLayout, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(((Project) mProjects.get(position)).name);
        return convertView;
    }
}
