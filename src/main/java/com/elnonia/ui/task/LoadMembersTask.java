/*
 * Fetches the project by id through ProjectManager, then builds the member adapter from
 * OldTaskData's composite project instead of the callback's arguments, which go unused. With a
 * task on the activity, the adapter assigns members to that task using the activity's type;
 * without one it uses type 3, plain picking. The activity is wired in as both listeners, and the
 * adapter is set on its members list.
 */
package com.elnonia.ui.task;

import com.elnonia.data.model.CompositeProject;
import com.solrevia.core.api.WebApiGetProjectInfoResponse;
import com.solrevia.core.project.ProjectManager;

/**
 * Loads a project with its members into {@link MembersActivity} and lists them:
 * execute(projectId).
 */
class LoadMembersTask {
    private final MembersActivity mActivity;

    LoadMembersTask(MembersActivity activity, byte unused) {
        mActivity = activity;
    }

    void execute(final String projectId) {
        mActivity.loadingView.show();
        ProjectManager.getInstance().getProjectById(projectId, new WebApiGetProjectInfoResponse() {
            @Override
            public void onSuccess(Object project, Object[] members, Object[] labels) {
                mActivity.loadingView.dismiss();
                CompositeProject composite = OldTaskData.compositeProject(projectId);
                // Stops when no composite project exists for the id or the activity is closing,
                // leaving any earlier adapter in place.
                if (composite == null || mActivity.isFinishing()) {
                    return;
                }
                mActivity.compositeProject = composite;
                if (mActivity.task != null) {
                    mActivity.memberAdapter = new MemberAdapter(mActivity, composite.members,
                            mActivity.task, mActivity.type);
                } else {
                    mActivity.memberAdapter = new MemberAdapter(mActivity, composite.members, 3);
                }
                // Both listeners are set before the list shows rows, because toggle calls them for
                // types 1 and 2 without null checks.
                mActivity.memberAdapter.setSelectionListener(mActivity);
                mActivity.memberAdapter.setMemberActionListener(mActivity);
                mActivity.membersList.setAdapter(mActivity.memberAdapter);
            }

            @Override
            public boolean onFailure(String errorCode) {
                mActivity.loadingView.dismiss();
                return super.onFailure(errorCode);
            }
        });
    }
}
