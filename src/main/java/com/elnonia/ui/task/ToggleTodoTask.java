package com.elnonia.ui.task;

import android.widget.Toast;

import com.elnonia.R;
import com.elnonia.data.entity.Todo;
import com.solrevia.core.api.WebApiResponse;
import com.solrevia.core.task.CheckItemManager;

/**
 * Checks or unchecks a to-do of {@link ToDosActivity}'s task: execute(projectId, taskId, todoId).
 * The screen has already shown the change; a failure takes it back.
 */
class ToggleTodoTask {
    private final ToDosActivity mActivity;
    private final boolean mChecked;
    private final Todo mTodo;

    ToggleTodoTask(ToDosActivity activity, boolean checked, Todo todo) {
        mActivity = activity;
        mChecked = checked;
        mTodo = todo;
    }

    void execute(String projectId, String taskId, String todoId) {
        CheckItemManager.getInstance().markCheckItemAsChecked(mChecked, todoId, taskId, projectId,
                new WebApiResponse() {
                    @Override
                    public void onSuccess() {
                        ToDosActivity.markTasksChanged();
                    }

                    @Override
                    public boolean onFailure(String errorCode) {
                        // Rollback sets the opposite of the requested state and moves the task's
                        // checked count back by one. For example, a failed check (mChecked true)
                        // sets checked to 0 and lowers the count by 1. Then progress and list are
                        // redrawn and a toast is shown.
                        mTodo.checked = mChecked ? 0 : 1;
                        mActivity.task.todoStats.checked += mChecked ? -1 : 1;
                        mActivity.updateProgress();
                        mActivity.adapter.notifyDataSetChanged();
                        Toast.makeText(mActivity, R.string.todo_failed, Toast.LENGTH_SHORT).show();
                        return super.onFailure(errorCode);
                    }
                });
    }
}
