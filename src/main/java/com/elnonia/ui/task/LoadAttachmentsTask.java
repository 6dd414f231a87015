/*
 * Shows the loading view, requests the task's attachments from FileManager under the TASK
 * application type, and on success replaces the activity's attachments in place and refreshes its
 * adapter. A failure only dismisses the loading view, leaving the earlier list shown. Arguments
 * run taskId first, then projectId.
 */
package com.elnonia.ui.task;

import com.solrevia.core.api.WebApiWithObjectsResponse;
import com.solrevia.core.base.ApplicationType;
import com.solrevia.core.file.FileManager;

import java.util.Arrays;

/**
 * Loads the files attached to a task into {@link AttachmentActivity}: execute(taskId, projectId).
 */
class LoadAttachmentsTask {
    private final AttachmentActivity mActivity;

    LoadAttachmentsTask(AttachmentActivity activity, byte unused) {
        mActivity = activity;
    }

    void execute(String taskId, String projectId) {
        mActivity.loadingView.show();
        FileManager.getInstance().getAttachmentsByApplicationType(ApplicationType.TASK, taskId,
                projectId, new WebApiWithObjectsResponse() {
                    @Override
                    public void onSuccess(Object[] files) {
                        mActivity.loadingView.dismiss();
                        mActivity.attachments.clear();
                        // Arrays.asList wraps the array, and addAll copies its elements into the
                        // activity's own list, which the adapter reads.
                        mActivity.attachments.addAll(Arrays.asList(files));
                        mActivity.adapter.notifyDataSetChanged();
                    }

                    @Override
                    public boolean onFailure(String errorCode) {
                        mActivity.loadingView.dismiss();
                        return super.onFailure(errorCode);
                    }
                });
    }
}
