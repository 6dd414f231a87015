package com.elnonia.ui.project;

import android.content.Context;

import com.elnonia.data.entity.Task;
import com.elnonia.ui.tasklist.TaskAdapter;

import java.util.List;

/**
 * Rows of a page of the older task pager: each task's name and its to-dos done (the rows of
 * {@link TaskAdapter} with other lines).
 */
public class TaskListAdapter extends TaskAdapter {

    public TaskListAdapter(Context context, List tasks) {
        super(context, tasks);
    }

    @Override
    protected String nameOf(Object task) {
        return ((Task) task).name;
    }

    @Override
    protected String detailOf(Object task) {
        Task t = (Task) task;
        return t.todoStats.total == 0 ? "" : t.todoStats.checked + "/" + t.todoStats.total;
    }
}
