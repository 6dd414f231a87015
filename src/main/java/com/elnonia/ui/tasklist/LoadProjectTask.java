/*
 * Loads a project's info through the shared ProjectManager and takes the assembled
 * CompositeProject from OldTaskData. It stores that composite and its project on the activity,
 * sets the name and icon buttons, then calls ProjectTaskActivity.loadProjectTasks. The progress
 * view is shown at the start. This class dismisses it only on failure or when there is nothing to
 * show; on success it stays open for the load that follows.
 */
package com.elnonia.ui.tasklist;

import com.elnonia.core.utils.IconUtils;
import com.elnonia.data.model.CompositeProject;
import com.elnonia.ui.task.OldTaskData;
import com.solrevia.core.api.WebApiGetProjectInfoResponse;
import com.solrevia.core.project.ProjectManager;

/**
 * Loads the project of {@link ProjectTaskActivity} with its members, shows its name and icon, then
 * loads its lists and tasks: execute(projectId).
 */
class LoadProjectTask {
    private final ProjectTaskActivity mActivity;

    LoadProjectTask(ProjectTaskActivity activity, byte unused) {
        mActivity = activity;
    }

    void execute(String[] params) {
        final String projectId = params[0];
        mActivity.progressView.show();
        ProjectManager.getInstance().getProjectById(projectId, new WebApiGetProjectInfoResponse() {
            @Override
            public void onSuccess(Object project, Object[] members, Object[] labels) {
                CompositeProject composite = OldTaskData.compositeProject(projectId);
                // A null composite or a finishing screen ends the load here, with the progress
                // view closed so it is not left spinning.
                if (composite == null || mActivity.isFinishing()) {
                    mActivity.progressView.dismiss();
                    return;
                }
                mActivity.compositeProject = composite;
                mActivity.project = composite.project;
                mActivity.nameButton.setText(composite.project.name);
                mActivity.actionButton.setText(IconUtils.getIcon(mActivity, composite.project.icon));
                ProjectTaskActivity.loadProjectTasks(mActivity);
            }

            @Override
            public boolean onFailure(String errorCode) {
                mActivity.progressView.dismiss();
                return super.onFailure(errorCode);
            }
        });
    }
}
