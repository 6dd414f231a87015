package com.elnonia.ui.task;

import android.content.Context;

import com.elnonia.data.entity.TaskItem;

import java.util.Comparator;

/**
 * Orders tasks by due date, those without one last, then by their position.
 */
public class TaskItemComparator implements Comparator<TaskItem> {

    public TaskItemComparator(Context context) {
    }

    @Override
    public int compare(TaskItem a, TaskItem b) {
        long dueA = a.dueDate > 0 ? a.dueDate : Long.MAX_VALUE;
        long dueB = b.dueDate > 0 ? b.dueDate : Long.MAX_VALUE;
        if (dueA != dueB) {
            return dueA < dueB ? -1 : 1;
        }
        return a.position < b.position ? -1 : (a.position == b.position ? 0 : 1);
    }
}
