/*
 * A base list adapter that inflates a two-line row per item and fills both lines through the
 * overridable nameOf and detailOf. This class reads TaskItem elements. DragAdapter overrides both
 * methods to read DragState, so the list's element type must match the subclass in use.
 */
package com.elnonia.ui.tasklist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnonia.R;
import com.elnonia.data.model.TaskItem;

import java.util.List;

/**
 * Rows of {@link MyTaskActivity}: each task's name and project.
 */
public class TaskAdapter extends BaseAdapter {
    private final Context mContext;
    private final List mTasks;

    public TaskAdapter(Context context, List tasks) {
        mContext = context;
        mTasks = tasks;
    }

    @Override
    public int getCount() {
        return mTasks.size();
    }

    @Override
    public Object getItem(int position) {
        return mTasks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated for every position and convertView is ignored.
        View view = LayoutInflater.from(mContext).inflate(R.layout.listview_item_task_simple, parent, false);
        Object task = mTasks.get(position);
        ((TextView) view.findViewById(R.id.tv_name)).setText(nameOf(task));
        ((TextView) view.findViewById(R.id.tv_detail)).setText(detailOf(task));
        return view;
    }

    /** The row's first line: the task's name. */
    protected String nameOf(Object task) {
        // An element that is not a TaskItem throws ClassCastException here, so a subclass with
        // another element type must override both text methods.
        return ((TaskItem) task).name;
    }

    /** The row's second line: the task's project. */
    protected String detailOf(Object task) {
        return ((TaskItem) task).projectName;
    }
}
