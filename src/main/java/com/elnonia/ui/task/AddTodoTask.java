/*
 * Sends a new to-do through CheckItemManager. When the server accepts it, the callback appends it
 * to the activity's task, raises the total, clears the input, refreshes the progress and the list,
 * and flags tasks as changed. On failure a short toast appears, and the base failure handling
 * still runs and decides the return value.
 */
package com.elnonia.ui.task;

import android.widget.Toast;

import com.elnonia.R;
import com.solrevia.core.api.WebApiWithObjectResponse;
import com.solrevia.core.task.CheckItem;
import com.solrevia.core.task.CheckItemManager;

/**
 * Adds a to-do at the end of {@link ToDosActivity}'s task: execute(projectId, taskId, name, order).
 */
class AddTodoTask {
    private final ToDosActivity mActivity;

    AddTodoTask(ToDosActivity activity) {
        mActivity = activity;
    }

    void execute(String projectId, String taskId, String name, String order) {
        // The order string is parsed before any request is made; a non-numeric value throws
        // NumberFormatException to the caller.
        CheckItemManager.getInstance().createCheckItem(name, Integer.parseInt(order), taskId, projectId,
                new WebApiWithObjectResponse() {
                    @Override
                    public void onSuccess(Object item) {
                        mActivity.task.todos.add(OldTaskData.todo((CheckItem) item));
                        mActivity.task.todoStats.total++;
                        mActivity.inputEdit.setText("");
                        mActivity.updateProgress();
                        mActivity.adapter.notifyDataSetChanged();
                        ToDosActivity.markTasksChanged();
                    }

                    @Override
                    public boolean onFailure(String errorCode) {
                        Toast.makeText(mActivity, R.string.todo_failed, Toast.LENGTH_SHORT).show();
                        return super.onFailure(errorCode);
                    }
                });
    }
}
