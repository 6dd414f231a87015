package com.elnonia.ui.main;

import com.elnonia.data.entity.EntityUtils;
import com.solrevia.core.task.TaskManager;

/**
 * The main screen's dashboard page, the task board {@link DashBoardFragment} under its older name.
 * isReget asks the board to fetch from the server again on its next start; eventcount and
 * myTasksCount are the sizes of the event and my-task sections of the older list.
 */
public class DashboardFragment extends DashBoardFragment {

    public static boolean isReget = false;

    int eventcount;
    int myTasksCount;

    public static DashboardFragment newInstance() {
        return new DashboardFragment();
    }

    @Override
    public void onStart() {
        if (isReget) {
            isReget = false;
            ifRefresh = true;
        }
        super.onStart();
    }

    /** Rebuilds the board, and counts today's events and my tasks as the board's labels do. */
    @Override
    void fetchDataFromCache() {
        super.fetchDataFromCache();
        eventcount = EntityUtils.fetchTodayMyEventsFromCache().size();
        myTasksCount = TaskManager.getInstance().fetchMyTasksFromCache().length;
    }

    /** A request's reply has come: nothing stays to be shown as pending. */
    void dismissProgress() {
        if (mActivity != null) {
            mActivity.getLoadingDialog().dismiss();
        }
    }
}
