package com.elnonia.ui.event;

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
 * Rows of the old project picker (ProjectsActivity): each project's name, the selected row marked.
 */
public class ProjectAdapter extends BaseAdapter {
    private final LayoutInflater mInflater;
    /**
     * The caller's list of projects.
     */
    private final ArrayList mProjects;
    /**
     * Position of the marked row; -1 marks none.
     */
    private int mSelectedPosition = -1;

    public ProjectAdapter(Activity activity, ArrayList projects) {
        mInflater = LayoutInflater.from(activity);
        mProjects = projects;
    }

    public void setSelectedPosition(int position) {
        mSelectedPosition = position;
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
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.listview_item_select, parent, false);
        }
        Project project = (Project) mProjects.get(position);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(project.name);
        // Set on every bind because recycled rows keep their previous state.
        convertView.findViewById(R.id.cb_complete).setSelected(position == mSelectedPosition);
        convertView.findViewById(R.id.line)
                .setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);
        return convertView;
    }
}
