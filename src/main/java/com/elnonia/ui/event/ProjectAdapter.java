package com.elnonia.ui.event;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.elnonia.R;

import java.util.ArrayList;

/**
 * Rows of the old project picker (ProjectsActivity): each project's name, the selected row marked.
 */
public class ProjectAdapter extends com.elnonia.ui.uipublic.ProjectAdapter {
    /**
     * Position of the marked row; -1 marks none.
     */
    private int mSelectedPosition = -1;

    public ProjectAdapter(Activity activity, ArrayList projects) {
        super(activity, projects, R.layout.listview_item_select);
    }

    public void setSelectedPosition(int position) {
        mSelectedPosition = position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        // Set on every bind because recycled rows keep their previous state.
        row.findViewById(R.id.cb_complete).setSelected(position == mSelectedPosition);
        row.findViewById(R.id.line).setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);
        return row;
    }
}
