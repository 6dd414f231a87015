/*
 * Fetches the dashboard tasks through the shared TaskManager and keeps only those neither
 * completed nor archived. Each kept task is converted into a TaskItem through OldTaskData, and the
 * list is passed to the activity's showTasks. The activity's loading dialog is shown before the
 * request and dismissed on both success and failure.
 */
package com.elnonia.ui.task;

import com.elnonia.data.entity.TaskItem;
import com.solrevia.core.api.WebApiWithObjectsResponse;
import com.solrevia.core.task.Task;
import com.solrevia.core.task.TaskManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the signed-in user's tasks and hands them to {@link TasksActivity#showTasks}.
 */
class TasksLoadTask {
    private final TasksActivity mActivity;

    TasksLoadTask(TasksActivity activity) {
        mActivity = activity;
    }

    void execute() {
        mActivity.loadingDialog.show();
        TaskManager.getInstance().getDashboardTasks(new WebApiWithObjectsResponse() {
            @Override
            public void onSuccess(Object[] objects) {
                mActivity.loadingDialog.dismiss();
                // The dialog is dismissed before this check so it never stays open. A screen that
                // is already finishing receives no list.
                if (mActivity.isFinishing()) {
                    return;
                }
                List<TaskItem> items = new ArrayList<TaskItem>();
                for (Object o : objects) {
                    Task task = (Task) o;
                    if (!task.isCompleted() && !task.isArchived()) {
                        items.add(OldTaskData.taskItem(task, new TaskItem()));
                    }
                }
                mActivity.showTasks(items);
            }

            @Override
            public boolean onFailure(String errorCode) {
                mActivity.loadingDialog.dismiss();
                return super.onFailure(errorCode);
            }
        });
    }
}
