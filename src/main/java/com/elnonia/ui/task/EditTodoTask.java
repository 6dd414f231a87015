/*
 * Renames a to-do on the server and, once the rename is accepted, writes the new name into the
 * local entry at the stored index, refreshes the list and flags tasks as changed. The item the
 * server returns is ignored; the local name comes from the argument. A failure shows a short
 * toast.
 */
package com.elnonia.ui.task;

import android.widget.Toast;

import com.elnonia.R;
import com.elnonia.data.entity.Todo;
import com.solrevia.core.api.WebApiWithObjectResponse;
import com.solrevia.core.task.CheckItemManager;

/**
 * Renames the to-do at an index of {@link ToDosActivity}'s task: execute(projectId, taskId,
 * todoId, name).
 */
class EditTodoTask {
    private final ToDosActivity mActivity;
    private final int mIndex;

    EditTodoTask(ToDosActivity activity, int index) {
        mActivity = activity;
        mIndex = index;
    }

    /**
     * name is final so the anonymous callback can read it when the reply arrives.
     */
    void execute(String projectId, String taskId, String todoId, final String name) {
        CheckItemManager.getInstance().editCheckItem(todoId, taskId, projectId, name,
                new WebApiWithObjectResponse() {
                    @Override
                    public void onSuccess(Object item) {
                        ((Todo) mActivity.task.todos.get(mIndex)).name = name;
                        // The index was fixed at construction, so the entry must still sit at that
                        // index when this runs.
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
