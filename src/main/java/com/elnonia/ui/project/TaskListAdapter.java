package com.elnonia.ui.project;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnonia.R;
import com.elnonia.data.entity.Task;

import java.util.List;

/**
 * Rows of a page of the older task pager: each task's name and its to-dos done.
 */
public class TaskListAdapter extends BaseAdapter {
    private final Context mContext;
    private final List mTasks;

    public TaskListAdapter(Context context, List tasks) {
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
        View view = LayoutInflater.from(mContext).inflate(R.layout.listview_item_task_simple, parent, false);
        Task task = (Task) mTasks.get(position);
        ((TextView) view.findViewById(R.id.tv_name)).setText(task.name);
        ((TextView) view.findViewById(R.id.tv_detail)).setText(task.todoStats.total == 0 ? ""
                : task.todoStats.checked + "/" + task.todoStats.total);
        return view;
    }
}
