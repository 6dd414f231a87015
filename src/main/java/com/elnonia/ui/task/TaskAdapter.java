package com.elnonia.ui.task;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnonia.R;
import com.elnonia.core.utils.DateUtil;
import com.elnonia.data.entity.TaskItem;
import com.elnonia.data.entity.TaskSection;

import java.util.List;

/**
 * Rows of {@link TasksActivity}: tasks (name, project, due date) and, when grouped, the group
 * headers (title and count) between them.
 */
public class TaskAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<Object> mItems;
    private boolean mGrouped;

    public TaskAdapter(Context context, List<Object> items) {
        mContext = context;
        mItems = items;
    }

    public void setGrouped(boolean grouped) {
        mGrouped = grouped;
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
        return mItems.get(position) instanceof TaskItem;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.listview_item_task_simple, parent, false);
        TextView title = (TextView) view.findViewById(R.id.tv_name);
        TextView detail = (TextView) view.findViewById(R.id.tv_detail);
        Object item = mItems.get(position);
        if (item instanceof TaskSection) {
            TaskSection section = (TaskSection) item;
            title.setText(section.title);
            detail.setText(String.valueOf(section.count));
        } else {
            TaskItem task = (TaskItem) item;
            title.setText(task.name);
            String project = task.projectName == null ? "" : task.projectName;
            detail.setText(task.dueDate > 0 ? project + "  " + DateUtil.exactDate(task.dueDate) : project);
        }
        return view;
    }
}
