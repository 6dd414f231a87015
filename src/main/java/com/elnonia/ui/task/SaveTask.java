package com.elnonia.ui.task;

import android.content.Intent;
import android.widget.Toast;

import com.elnonia.R;
import com.solrevia.core.api.WebApiWithObjectResponse;
import com.solrevia.core.task.TaskManager;

/**
 * Saves the title and description of {@link EditTaskActivity}'s task:
 * execute(projectId, taskId, title, description). On success the screen closes with RESULT_OK and
 * the new title and description.
 */
class SaveTask {
    private final EditTaskActivity mActivity;

    SaveTask(EditTaskActivity activity, byte unused) {
        mActivity = activity;
    }

    void execute(String projectId, String taskId, final String title, final String description) {
        mActivity.progressDialog.show();
        TaskManager.getInstance().editTask(taskId, projectId, title, description,
                new WebApiWithObjectResponse() {
                    @Override
                    public void onSuccess(Object task) {
                        mActivity.progressDialog.dismiss();
                        mActivity.setResult(EditTaskActivity.RESULT_OK, new Intent()
                                .putExtra("title", title).putExtra("description", description));
                        mActivity.goBack();
                    }

                    @Override
                    public boolean onFailure(String errorCode) {
                        mActivity.progressDialog.dismiss();
                        Toast.makeText(mActivity, R.string.edit_task_failed, Toast.LENGTH_SHORT).show();
                        return super.onFailure(errorCode);
                    }
                });
    }
}
