package com.elnonia.ui.task;

import android.content.Intent;
import android.widget.Toast;

import com.elnonia.R;
import com.solrevia.core.api.WebApiWithObjectResponse;
import com.solrevia.core.task.TaskManager;

/**
 * Moves {@link EntryActivity}'s task to the bottom of another entry:
 * execute(projectId, taskId, oldEntryId, newEntryId, order). On success the screen closes with
 * RESULT_OK and the new entry id.
 */
class TaskUpdateTask {
    private final EntryActivity mActivity;

    TaskUpdateTask(EntryActivity activity) {
        mActivity = activity;
    }

    void execute(String[] params) {
        final String newEntryId = params[3];
        if (newEntryId.equals(params[2])) {
            mActivity.finish();
            return;
        }
        mActivity.loadingDialog.show();
        TaskManager.getInstance().moveTask(params[1], params[0], null, newEntryId, true,
                new WebApiWithObjectResponse() {
                    @Override
                    public void onSuccess(Object task) {
                        mActivity.loadingDialog.dismiss();
                        ToDosActivity.markTasksChanged();
                        mActivity.setResult(EntryActivity.RESULT_OK, new Intent().putExtra("entryId", newEntryId));
                        mActivity.finish();
                    }

                    @Override
                    public boolean onFailure(String errorCode) {
                        mActivity.loadingDialog.dismiss();
                        Toast.makeText(mActivity, R.string.move_task_failed, Toast.LENGTH_SHORT).show();
                        return super.onFailure(errorCode);
                    }
                });
    }
}
