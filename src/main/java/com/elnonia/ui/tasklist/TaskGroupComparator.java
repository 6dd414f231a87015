/*
 * Sorts TaskGroup lists ascending by pos, and equal positions compare as equal. The constructor's
 * Context is neither stored nor used.
 */
package com.elnonia.ui.tasklist;

import android.content.Context;

import com.elnonia.data.model.TaskGroup;

import java.util.Comparator;

/**
 * Orders board lists by position.
 */
class TaskGroupComparator implements Comparator<TaskGroup> {

    TaskGroupComparator(Context context) {
    }

    @Override
    public int compare(TaskGroup a, TaskGroup b) {
        return a.pos < b.pos ? -1 : (a.pos == b.pos ? 0 : 1);
    }
}
