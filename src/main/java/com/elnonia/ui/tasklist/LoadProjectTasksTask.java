/*
 * Builds a project's board from two chained requests. First the lists arrive and become TaskGroup
 * objects. Then the project's tasks are fetched, and those not archived or deleted whose list is
 * among the loaded ones become DragState objects. show hands both to
 * ProjectTaskActivity.assignTasksToGroups, installs a new ViewPagerAdapter with a page indicator,
 * and restores the saved page. A failure in either request dismisses the progress view.
 */
package com.elnonia.ui.tasklist;

import com.elnonia.R;
import com.elnonia.data.model.DragState;
import com.elnonia.data.model.TaskGroup;
import com.elnonia.lib.pagerindicator.CirclePageIndicator;
import com.solrevia.core.api.WebApiWithObjectsResponse;
import com.solrevia.core.task.ListManager;
import com.solrevia.core.task.Task;
import com.solrevia.core.task.TaskManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Loads the lists and open tasks of {@link ProjectTaskActivity}'s project and pages through them,
 * one list a page: execute(projectId).
 */
class LoadProjectTasksTask {
    private final ProjectTaskActivity mActivity;

    LoadProjectTasksTask(ProjectTaskActivity activity, byte unused) {
        mActivity = activity;
    }

    void execute(String[] params) {
        final String projectId = params[0];
        ListManager.getInstance().getListsByProjectId(projectId, new WebApiWithObjectsResponse() {
            @Override
            public void onSuccess(Object[] lists) {
                // groups and ids are final so the nested task callback can read them. ids collects
                // every loaded list id so each task's list can be checked by a set lookup.
                final ArrayList groups = new ArrayList();
                final Set<String> ids = new HashSet<String>();
                for (Object o : lists) {
                    com.solrevia.core.task.List list = (com.solrevia.core.task.List) o;
                    TaskGroup group = new TaskGroup();
                    group.id = list.getListId();
                    group.name = list.getListName();
                    group.projectId = projectId;
                    group.pos = list.getPosition();
                    groups.add(group);
                    ids.add(group.id);
                }
                TaskManager.getInstance().getTasksByProjectId(projectId, new WebApiWithObjectsResponse() {
                    @Override
                    public void onSuccess(Object[] objects) {
                        ArrayList tasks = new ArrayList();
                        for (Object o : objects) {
                            Task t = (Task) o;
                            // A task whose list id is not among the loaded lists is dropped; for
                            // example, a task pointing at a list missing from the first response
                            // never reaches a page. Completed tasks are kept, and their rows later
                            // show a check mark.
                            if (!t.isArchived() && !t.isDeleted() && ids.contains(t.getListId())) {
                                DragState state = new DragState();
                                state.id = t.getTaskId();
                                state.projectId = t.getProjectId();
                                // entryId carries the task's list id; DragAdapter.commitMove later
                                // overwrites it with the neighbour's list.
                                state.entryId = t.getListId();
                                state.name = t.getTaskName();
                                state.pos = t.getPosition();
                                state.completed = t.isCompleted();
                                tasks.add(state);
                            }
                        }
                        show(groups, tasks);
                    }

                    @Override
                    public boolean onFailure(String errorCode) {
                        mActivity.progressView.dismiss();
                        return super.onFailure(errorCode);
                    }
                });
            }

            @Override
            public boolean onFailure(String errorCode) {
                mActivity.progressView.dismiss();
                return super.onFailure(errorCode);
            }
        });
    }

    private void show(ArrayList groups, ArrayList tasks) {
        // The progress view is closed before the finishing check, so it is closed even when the
        // screen is already going away.
        mActivity.progressView.dismiss();
        if (mActivity.isFinishing()) {
            return;
        }
        // Tasks are attached to their lists before the adapter is built from groups.
        ProjectTaskActivity.assignTasksToGroups(mActivity, groups, tasks);
        mActivity.items = groups;
        // A new adapter is created on every load and receives the composite project and the
        // project's id and name before the pager gets it.
        mActivity.adapter = new ViewPagerAdapter(mActivity, groups, mActivity.viewPager);
        mActivity.adapter.setCompositeProject(mActivity.compositeProject);
        mActivity.adapter.setProjectInfo(mActivity.project.id, mActivity.project.name);
        mActivity.viewPager.setAdapter(mActivity.adapter);
        // The indicator is looked up and bound only after the pager has its adapter.
        mActivity.mIndicator = (CirclePageIndicator) mActivity.findViewById(R.id.indicator);
        mActivity.mIndicator.setViewPager(mActivity.viewPager);
        // pageIndex is applied only when it is below the number of loaded lists. For example, a
        // saved index 3 with three lists leaves the pager where setAdapter put it.
        if (mActivity.pageIndex < groups.size()) {
            mActivity.viewPager.setCurrentItem(mActivity.pageIndex);
        }
    }
}
