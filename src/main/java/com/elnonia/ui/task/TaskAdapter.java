package com.elnonia.ui.task;

import android.content.Context;

import com.elnonia.core.utils.DateUtil;
import com.elnonia.data.entity.TaskItem;
import com.elnonia.data.entity.TaskSection;

import java.util.List;

/**
 * Rows of {@link TasksActivity}: tasks (name, project, due date) and, when grouped, the group
 * headers (title and count) between them (the rows of {@link com.elnonia.ui.tasklist.TaskAdapter}).
 */
public class TaskAdapter extends com.elnonia.ui.tasklist.TaskAdapter {
    private boolean mGrouped;

    public TaskAdapter(Context context, List<Object> items) {
        super(context, items);
    }

    public void setGrouped(boolean grouped) {
        mGrouped = grouped;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItem(position) instanceof TaskItem;
    }

    @Override
    protected String nameOf(Object item) {
        return item instanceof TaskSection ? ((TaskSection) item).title : ((TaskItem) item).name;
    }

    @Override
    protected String detailOf(Object item) {
        if (item instanceof TaskSection) {
            return String.valueOf(((TaskSection) item).count);
        }
        TaskItem task = (TaskItem) item;
        String project = task.projectName == null ? "" : task.projectName;
        return task.dueDate > 0 ? project + "  " + DateUtil.exactDate(task.dueDate) : project;
    }
}
