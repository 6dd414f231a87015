package com.elnonia.ui.task;

import android.widget.Toast;

import com.elnonia.R;
import com.elnonia.data.entity.Todo;
import com.solrevia.core.api.WebApiResponse;
import com.solrevia.core.task.CheckItemManager;

/**
 * Deletes the to-do at an index of {@link ToDosActivity}'s task: execute(projectId, taskId,
 * todoId).
 */
class DeleteTodoTask {
    private final ToDosActivity mActivity;
    private final int mIndex;

    DeleteTodoTask(ToDosActivity activity, int index) {
        mActivity = activity;
        mIndex = index;
    }

    void execute(String projectId, String taskId, String todoId) {
        CheckItemManager.getInstance().deleteCheckItem(todoId, taskId, projectId, new WebApiResponse() {
            @Override
            public void onSuccess() {
                // remove(int) returns the removed entry, whose checked flag is needed next; an
                // index past the end throws.
                Todo todo = (Todo) mActivity.task.todos.remove(mIndex);
                mActivity.task.todoStats.total--;
                // Only a value of 1 counts as checked, so any other value leaves the checked count
                // alone.
                if (todo.checked == 1) {
                    mActivity.task.todoStats.checked--;
                }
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
