/*
 * Fetches the dashboard tasks through the shared TaskManager and refills the activity's tasks list
 * in place. Only tasks neither completed nor archived are kept, each converted by OldTaskData, and
 * then the task adapter is notified. params is not read.
 */
package com.elnonia.ui.tasklist;

import com.elnonia.data.model.TaskItem;
import com.elnonia.ui.task.OldTaskData;
import com.solrevia.core.api.WebApiWithObjectsResponse;
import com.solrevia.core.task.Task;
import com.solrevia.core.task.TaskManager;

/**
 * Loads the signed-in user's open tasks into {@link MyTaskActivity}: execute(page).
 */
class LoadTasksTask {
    private final MyTaskActivity mActivity;

    LoadTasksTask(MyTaskActivity activity) {
        mActivity = activity;
    }

    void execute(String[] params) {
        // addButtonView is shown for the length of the request and dismissed on success and on
        // failure.
        mActivity.addButtonView.show();
        TaskManager.getInstance().getDashboardTasks(new WebApiWithObjectsResponse() {
            @Override
            public void onSuccess(Object[] objects) {
                mActivity.addButtonView.dismiss();
                // Clearing first makes a reload replace the rows rather than append to them.
                mActivity.tasks.clear();
                for (Object o : objects) {
                    Task t = (Task) o;
                    if (t.isCompleted() || t.isArchived()) {
                        continue;
                    }
                    mActivity.tasks.add(OldTaskData.taskItem(t, new TaskItem()));
                }
                mActivity.taskAdapter.notifyDataSetChanged();
            }

            @Override
            public boolean onFailure(String errorCode) {
                mActivity.addButtonView.dismiss();
                return super.onFailure(errorCode);
            }
        });
    }
}
