/*
 * Requests a project through the shared ProjectManager, then takes the assembled CompositeProject
 * from OldTaskData by id; the callback's own arguments are not read. The activity's
 * compositeProjectRef, member list, group label and grid are updated together. Nothing changes if
 * the composite is null or the screen is finishing, and only params[0] is read.
 */
package com.elnonia.ui.tasklist;

import com.elnonia.data.model.CompositeProject;
import com.elnonia.ui.task.OldTaskData;
import com.solrevia.core.api.WebApiGetProjectInfoResponse;
import com.solrevia.core.project.ProjectManager;

/**
 * Loads a project's members and team into {@link ProjectAffixtureActivity}: execute(projectId).
 */
class LoadProjectMembersTask {
    private final ProjectAffixtureActivity mActivity;

    LoadProjectMembersTask(ProjectAffixtureActivity activity, byte unused) {
        mActivity = activity;
    }

    void execute(String[] params) {
        final String projectId = params[0];
        ProjectManager.getInstance().getProjectById(projectId, new WebApiGetProjectInfoResponse() {
            @Override
            public void onSuccess(Object project, Object[] members, Object[] labels) {
                CompositeProject composite = OldTaskData.compositeProject(projectId);
                if (composite == null || mActivity.isFinishing()) {
                    return;
                }
                mActivity.compositeProjectRef = composite;
                mActivity.taskItems.clear();
                // The member list is refilled in place, then the grid's MembersAdapter is told to
                // redraw.
                mActivity.taskItems.addAll(composite.members);
                mActivity.labelView.setText(composite.info.group.name);
                ((MembersAdapter) mActivity.gridView.getAdapter()).notifyDataSetChanged();
            }
        });
    }
}
