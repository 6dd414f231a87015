/*
 * Builds and shows a dashboard list of today's events followed by the user's tasks, always read
 * from the local caches of EventManager and TaskManager. fetchDataFromCache clears mData and
 * refills it with label rows and entity rows, then notifies the adapter. It runs on start, on a
 * sort change, after a task is completed, and when a server request ends. Server requests
 * (httpGetData, httpMarkTaskComplete) never touch the list directly: their callbacks post FETCH to
 * a DashBoardHandler, which rebuilds from the cache only if the fragment is still added.
 */
package com.elnonia.ui.main;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.IntDef;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.elnonia.R;
import com.elnonia.core.analytics.AnalyticsAgent;
import com.elnonia.core.analytics.EventNames;
import com.elnonia.core.base.BaseFragment;
import com.elnonia.core.base.ConnectObserver;
import com.elnonia.core.base.ConnectivityChangeReceiver;
import com.elnonia.core.base.WtSharedPreferences;
import com.elnonia.core.utils.DateUtil;
import com.elnonia.core.utils.NetUtils;
import com.elnonia.core.utils.UiUtil;
import com.elnonia.data.entity.Eevent;
import com.elnonia.data.entity.EntityLabel;
import com.elnonia.data.entity.EntityUtils;
import com.elnonia.data.entity.Etask;
import com.elnonia.data.entity.IEntity;
import com.elnonia.ui.event.EventDetailsActivity;
import com.elnonia.ui.event.EventsActivity;
import com.elnonia.ui.event.SortEventJniByStartTime;
import com.elnonia.ui.task.SortEtasksByDue;
import com.elnonia.ui.task.TaskDetailsActivity;
import com.solrevia.core.api.WebApiResponse;
import com.solrevia.core.api.WebApiWithObjectsResponse;
import com.solrevia.core.calendar.Event;
import com.solrevia.core.calendar.EventManager;
import com.solrevia.core.task.Task;
import com.solrevia.core.task.TaskManager;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.SoftReference;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 任务看版
 */
public class DashBoardFragment extends BaseFragment implements ConnectObserver {
    /**
     * Task grouping, either SORT_BY_TIME or SORT_BY_PRIORITY; restored in onCreate and persisted
     * by changeSortMode under the same preferences key.
     */
    int mTasksSortType = SORT_BY_TIME;
    /**
     * Message code posted by the server callbacks; DashBoardHandler answers it by rebuilding the
     * list from the cache.
     */
    private static final int FETCH = 100;
    /**
     * Static, so shared by every instance: onStart clears it after starting a fetch, and
     * httpMarkTaskComplete sets it again so the next start fetches.
     */
    public static boolean ifRefresh = true;//首次刷新是否需要从网络获取数据
    /** Set by the older screens: the board fetches from the server again on its next start. */
    public static boolean isReget = false;
    private XRecyclerView mRecyclerView;
    private ImageView mEmptyView;
    private MainActivity mMainActivity;
    private RecyclerViewDashboardAdapter mAdapter;

    /**
     * Rows shown by the list: EntityLabel headers mixed with Eevent and Etask items. It is passed
     * to the adapter and refilled in place by fetchDataFromCache, and click positions index
     * straight into it.
     */
    private List<IEntity> mData = new ArrayList<>();
    /**
     * Created on the first showPopupWindow call and reused afterwards.
     */
    private PopupWindow popupWindow;

    public static DashBoardFragment newInstance() {
        return new DashBoardFragment();
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Unchecked cast: attaching this fragment to anything other than a MainActivity throws
        // ClassCastException.
        mMainActivity = (MainActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to time order when nothing has been saved yet.
        mTasksSortType = WtSharedPreferences.getSharedPreferences(mActivity).getInt("dashboard_tasks_sort_type", SORT_BY_TIME);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_xrecyclerview, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mRecyclerView = (XRecyclerView) view.findViewById(R.id.rv);
        mEmptyView = (ImageView) view.findViewById(R.id.img_empty);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addItemDecoration(new MainRecyclerViewDecoration(mRecyclerView));
        // A zero-height transparent footer replaces the library's default one; loading more is
        // off, so only pull-to-refresh remains, and it calls httpGetData.
        View footer = new View(mActivity);
        footer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        footer.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        mRecyclerView.setFootView(footer);
        mRecyclerView.setLoadingMoreEnabled(false);
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                httpGetData();
            }

            @Override
            public void onLoadMore() {
            }
        });
        mRecyclerView.setRefreshProgressStyle(0);
        mAdapter = new RecyclerViewDashboardAdapter(this, mData);
        mRecyclerView.setAdapter(mAdapter);

        mAdapter.setOnItemClickListener(onItemClick());
        // Registration lets updateConnectState toggle pull-to-refresh; it is undone in onDestroy.
        ConnectivityChangeReceiver.attach(this);//监听是否有网络连接
    }


    private OnItemClickListener onItemClick() {
        return new OnItemClickListener() {
            @Override
            public void onItemClick(int position, View itemHolderView) {
                // Label type 2 heads the events section and type 1 heads a task section; other
                // rows open their detail screen.
                IEntity entity = mData.get(position);
                if (entity instanceof EntityLabel) {
                    EntityLabel label = (EntityLabel) entity;
                    if (label.type == 2) {
                        Intent intent = new Intent(mActivity, EventsActivity.class);
                        AnalyticsAgent.onLogEvent(EventNames.dashboard_event);
                        startActivityAnim(intent);
                    } else if (label.type == 1) {
                        if (label.showMore) //任务标签可切换排序
                            showPopupWindow(itemHolderView.findViewById(R.id.tv_desc));
                    }
                } else if (entity instanceof Etask) {
                    AnalyticsAgent.onLogEvent(EventNames.dashboard_task_detail);
                    Etask task = (Etask) entity;
                    Intent intent = new Intent();
                    intent.setClass(mActivity, TaskDetailsActivity.class);
                    // Both detail screens get type 4 plus the item's ids as extras.
                    intent.putExtra("type", 4);
                    intent.putExtra("taskId", task.getTaskId());
                    intent.putExtra("projectId", task.getProjectId());
                    startActivityAnim(intent);
                } else if (entity instanceof Eevent) {
                    AnalyticsAgent.onLogEvent(EventNames.dashboard_event_detail);
                    Eevent event = (Eevent) entity;
                    Intent intent = new Intent();
                    intent.setClass(mActivity, EventDetailsActivity.class);
                    intent.putExtra("type", 4);
                    intent.putExtra("projectId", event.getProjectId());
                    intent.putExtra("eId", event.getEventId());
                    startActivityAnim(intent);
                }
            }
        };
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void showPopupWindow(final View view) {
        // A fresh layout is inflated on every call but wired into the window only the first time;
        // later calls use it just to measure the popup width.
        View layout_popupWindow = View.inflate(mMainActivity, R.layout.layout_task_sort_type, null);
        if (popupWindow == null) {
            layout_popupWindow.findViewById(R.id.tv_sort_time).setOnClickListener(popWindowViewOnClick());
            layout_popupWindow.findViewById(R.id.tv_sort_priority).setOnClickListener(popWindowViewOnClick());
            popupWindow = new PopupWindow(layout_popupWindow, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);//点外部消失
            popupWindow.setAnimationStyle(R.style.popAnim);
            popupWindow.setBackgroundDrawable(mMainActivity.getResources().getDrawable(R.drawable.bg_popwindow));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                popupWindow.setElevation(getResources().getDimension(R.dimen.popwindow_elevation));
            }
        }
        // The anchor stays selected while the popup is open; the dismiss listener below clears it.
        view.setSelected(true);
        //测量view宽度让popwindow显示在view下方的右侧
        int width = UiUtil.getViewMeasuredWidthAndHeight(layout_popupWindow)[0] - view.getWidth();
        // The offset lines up the popup's right edge with the anchor's: a 300 px popup under a 100
        // px anchor gives width 200 and an x offset of -200, so the popup spans from 200 px left
        // of the anchor to its right edge; 15 px is the vertical gap.
        popupWindow.showAsDropDown(view, -width, 15);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                view.setSelected(false);
            }
        });
    }

    private View.OnClickListener popWindowViewOnClick() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Either choice saves the mode, rebuilds the list and closes the popup.
                switch (v.getId()) {
                    case R.id.tv_sort_time:
                        changeSortMode(SORT_BY_TIME);
                        dismissPopupWindow(v);
                        break;
                    case R.id.tv_sort_priority:
                        changeSortMode(SORT_BY_PRIORITY);
                        dismissPopupWindow(v);
                        break;
                }

            }
        };
    }

    private void dismissPopupWindow(View view) {
        view.setSelected(false);
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // A pending isReget forces ifRefresh, so the server is asked again on this start.
        if (isReget) {
            isReget = false;
            ifRefresh = true;
        }
        if (NetUtils.isNetworkAvailable() && ifRefresh) {
            httpGetData();//当网络可用时
            ifRefresh = false;
        }
        // Runs on every start, so cached rows show at once while any request started above is
        // still running; that request's reply rebuilds again through the handler.
        fetchDataFromCache();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with attach in onViewCreated.
        ConnectivityChangeReceiver.detach(this);
    }


    @Override
    public void updateConnectState(boolean connected) {
        // Pull-to-refresh works only while connected; loading more stays off in both states.
        mRecyclerView.setPullRefreshEnabled(connected);
        mRecyclerView.setLoadingMoreEnabled(false);
    }

    /**
     * Source-only annotation that lets lint check that changeSortMode gets one of the two sort
     * constants.
     */
    @IntDef({SORT_BY_TIME, SORT_BY_PRIORITY})
    @Retention(RetentionPolicy.SOURCE)
    public @interface SortType {
    }

    public static final int SORT_BY_TIME = 0;
    public static final int SORT_BY_PRIORITY = 1;
    /**
     * Section sizes from the last priority build; each is written only when its section is
     * non-empty, so an empty section leaves the earlier value in place.
     */
    int todayCount = 0;
    int boxCount = 0;
    int nextCount = 0;
    int laterCount = 0;
    /** Sizes of the event and my-task sections, for the older dashboard list. */
    int eventcount;
    int myTasksCount;

    /**
     * 切换排序模式
     */
    void changeSortMode(@SortType int type) {
        // Saved with apply, so the write happens in the background and the rebuild does not wait
        // for it.
        mTasksSortType = type;
        WtSharedPreferences.getSharedPreferences(mActivity).edit().putInt("dashboard_tasks_sort_type", mTasksSortType).apply();
        fetchDataFromCache();
    }

    /**
     * 从缓存中获取数据
     */
    void fetchDataFromCache() {
        // Rows are rebuilt from scratch each time: events label, events, then one or more task
        // labels, each followed by its tasks.
        mData.clear();
        List<Event> events = EntityUtils.fetchTodayMyEventsFromCache();
        eventcount = events.size();

        EntityLabel eventLabel = new EntityLabel();
        // The events label always comes first and carries today's date; when there are no events
        // it also carries the empty text.
        eventLabel.data = DateUtil.parseTimeYearMonthDayDashboard(System.currentTimeMillis());
        eventLabel.type = 2;

        if (events.isEmpty()) {
            eventLabel.showEmpty = true;
            eventLabel.data1 = getString(R.string.dashboard_see_all_events);
            eventLabel.data2 = getString(R.string.event_no);
        } else {
            eventLabel.showEmpty = false;
            eventLabel.data1 = getString(R.string.dashboard_see_all_events);
            // Sorted only when non-empty; the events are then wrapped as Eevent rows after the
            // label.
            Collections.sort(events, new SortEventJniByStartTime());
        }
        mData.add(eventLabel);
        mData.addAll(EntityUtils.getEeventsByEvents(events));

        // Copied into an ArrayList because the cache returns an array.
        List<Task> tasks = new ArrayList<>(Arrays.asList(TaskManager.getInstance().fetchMyTasksFromCache()));
        myTasksCount = tasks.size();
        // With no tasks, a single type 1 label without showMore is added, so tapping it opens no
        // sort menu.
        if (tasks.isEmpty()) {
            EntityLabel taskLabel = new EntityLabel();
            taskLabel.type = 1;
            taskLabel.showEmpty = true;
            taskLabel.showMore = false;
            taskLabel.data = getStringIfAdded(R.string.dashboard_my_tasks_empty);
            taskLabel.data2 = getStringIfAdded(R.string.notask_today);
            mData.add(taskLabel);
        } else if (mTasksSortType == SORT_BY_TIME) {
            EntityLabel label = new EntityLabel();
            label.type = 1;
            label.showMore = true;//显示有更多的label
            label.data = MessageFormat.format(getString(R.string.dashboard_my_tasks), tasks.size());
            List<Etask> todayTasks = new ArrayList<>();
            List<Etask> overTasks = new ArrayList<>();
            List<Etask> comingTasks = new ArrayList<>();
            List<Etask> notHurryTasks = new ArrayList<>();

            // Buckets by due time: 0 means no deadline, due at or before yesterday's end is
            // overdue, due after that up to today's end is today, and anything later is coming.
            // For example, a task due exactly at yestodayEnd counts as overdue.
            long todayEnd = DateUtil.getTodayEnd();
            long yestodayEnd = DateUtil.getLastDayEnd();
            for (Task t : tasks) {
                long due = t.getDue();
                if (due == 0L) {//没有截止时间
                    notHurryTasks.add(new Etask(t));
                } else if (due <= yestodayEnd) {
                    overTasks.add(new Etask(t));
                } else if (due > yestodayEnd && due <= todayEnd) {
                    todayTasks.add(new Etask(t));
                } else if (due > todayEnd) {
                    comingTasks.add(new Etask(t));
                }
            }
            // A single label heads all tasks in this mode, and the order is today, overdue,
            // coming, then tasks without a deadline; each bucket keeps the cache's order.
            mData.add(label);
            mData.addAll(todayTasks);
            mData.addAll(overTasks);
            mData.addAll(comingTasks);
            mData.addAll(notHurryTasks);

        } else if (mTasksSortType == SORT_BY_PRIORITY) {
            EntityLabel labelToday = new EntityLabel();
            List<Etask> todayTasks = new ArrayList<>();
            labelToday.type = 1;

            EntityLabel labelBox = new EntityLabel();
            List<Etask> boxTasks = new ArrayList<>();
            labelBox.type = 1;

            EntityLabel lableNext = new EntityLabel();
            List<Etask> nextTasks = new ArrayList<>();
            lableNext.type = 1;

            EntityLabel labelLater = new EntityLabel();
            List<Etask> laterTasks = new ArrayList<>();
            labelLater.type = 1;

            for (Task t : tasks) {
                // Plan 1 goes to the box, 2 to today, 3 to next and 4 to later; any other plan
                // value leaves the task out of the list.
                switch (t.getPlan()) {
                    case 1:
                        boxTasks.add(new Etask(t));
                        break;
                    case 2:
                        todayTasks.add(new Etask(t));
                        break;
                    case 3:
                        nextTasks.add(new Etask(t));
                        break;
                    case 4:
                        laterTasks.add(new Etask(t));
                        break;
                }
            }

            // Sections follow in the order today, box, next, later, each sorted by due and added
            // only when non-empty. Today's label always gets showMore; each other label gets it
            // when the section just before it is empty, so with only plans 1 and 4 present, both
            // the box and later labels offer the sort menu.
            if (!todayTasks.isEmpty()) {
                Collections.sort(todayTasks, new SortEtasksByDue());
                todayCount = todayTasks.size();
                labelToday.data = MessageFormat.format(mActivity.getString(R.string.dashboard_today_task), todayCount);
                labelToday.showMore = true;

                mData.add(labelToday);
                mData.addAll(todayTasks);
            }

            if (!boxTasks.isEmpty()) {
                Collections.sort(boxTasks, new SortEtasksByDue());
                boxCount = boxTasks.size();
                if (todayTasks.isEmpty())
                    labelBox.showMore = true;
                labelBox.data = MessageFormat.format(mActivity.getString(R.string.dashboard_box_task), boxCount);
                mData.add(labelBox);
                mData.addAll(boxTasks);
            }

            if (!nextTasks.isEmpty()) {
                Collections.sort(nextTasks, new SortEtasksByDue());
                nextCount = nextTasks.size();
                if (boxTasks.isEmpty())
                    lableNext.showMore = true;
                lableNext.data = MessageFormat.format(mActivity.getString(R.string.dashboard_next_task), nextCount);
                mData.add(lableNext);
                mData.addAll(nextTasks);
            }
            if (!laterTasks.isEmpty()) {
                Collections.sort(laterTasks, new SortEtasksByDue());
                laterCount = laterTasks.size();
                if (nextTasks.isEmpty())
                    labelLater.showMore = true;
                labelLater.data = MessageFormat.format(mActivity.getString(R.string.dashboard_later_task), laterCount);
                mData.add(labelLater);
                mData.addAll(laterTasks);
            }
        }
        // refreshComplete ends the pull-to-refresh indicator, whether the user or a request reply
        // triggered this rebuild.
        mAdapter.notifyDataSetChanged();
        mRecyclerView.refreshComplete();
    }

    /**
     * 完成任务
     */
    void completeTask(Etask etask, int posi) {
        // The cache is changed and the list rebuilt first, so the row changes before the server
        // answers; the request follows and undoes the cache change on failure.
        TaskManager.getInstance().updateMyTaskCompleteInCache(etask.getTaskId(), true);
        fetchDataFromCache();
        httpMarkTaskComplete(etask.getTaskId(), etask.getProjectId());
    }

    private static class DashBoardHandler extends Handler {
        /**
         * A soft reference keeps a pending request from strongly holding the fragment; messages
         * are dropped once it is gone or detached, since the rebuild needs its resources.
         */
        SoftReference<DashBoardFragment> mTarget;

        DashBoardHandler(DashBoardFragment fragment) {
            mTarget = new SoftReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            DashBoardFragment target = mTarget.get();
            if (target != null && target.isAdded()) {
                switch (msg.what) {
                    case FETCH:
                        target.fetchDataFromCache();
                        break;
                }
            }
        }
    }


    /**
     * 更新任务和事件数据，并保存到cache
     */
    private void httpGetData() {
        // Created here, so its messages run on the looper of the calling thread, which is where
        // onStart or the refresh listener runs.
        final DashBoardHandler handler = new DashBoardHandler(this);
        TaskManager.getInstance().getDashboardTasks(new WebApiWithObjectsResponse() {
            @Override
            public void onSuccess(Object[] objects) {
                // Events are requested only after tasks succeed. The list is rebuilt when both
                // calls succeed; on failure it is rebuilt from the cache so the refresh ends.
                EventManager.getInstance().getMyTodayEvents(new WebApiWithObjectsResponse() {
                    @Override
                    public void onSuccess(Object[] objects) {
                        handler.sendEmptyMessage(FETCH);
                    }

                    @Override
                    public boolean onFailure(String errorDescription) {
                        handler.sendEmptyMessage(FETCH);
                        return super.onFailure(errorDescription);
                    }
                });
            }

            @Override
            public boolean onFailure(String errorDescription) {
                handler.sendEmptyMessage(FETCH);
                return super.onFailure(errorDescription);
            }
        });
    }

    private void httpMarkTaskComplete(final String taskId, String pid) {
        // Forces a server fetch on the next onStart, whatever this request's outcome.
        ifRefresh = true;
        final DashBoardHandler handler = new DashBoardHandler(this);
        TaskManager.getInstance().markTaskAsCompleted(true, taskId, pid,
                new WebApiResponse() {
                    // Nothing to do on success: the cache was already updated before the request.
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public boolean onFailure(String errorDescription) {
                        // The task is shown incomplete again, as the server kept it.
                        TaskManager.getInstance().updateMyTaskCompleteInCache(taskId, false);
                        handler.sendEmptyMessage(FETCH);
                        return super.onFailure(errorDescription);
                    }
                });
    }

    /** A request's reply has come: nothing stays to be shown as pending. */
    void dismissProgress() {
        // Guards against a fragment that is not attached to an activity.
        if (mActivity != null) {
            mActivity.getLoadingDialog().dismiss();
        }
    }
}
