/*
 * Drives a home-screen list widget that shows the signed-in user's tasks and today's events.
 * onUpdate binds each widget's list to WTWidgetService and wires its header buttons, and taps come
 * back to onReceive as broadcasts carrying the extras that the list rows set. Data goes from the
 * cached tasks and events through groupData, which rebuilds the static WTWidgetService.data as
 * labelled sections. notifyAppWidgetViewDataChanged then makes the factory copy that list again.
 * Network refreshes and task completion end by posting back to the main thread and rerunning the
 * cache path, which also swaps the progress spinner back for the refresh icon.
 */
package com.elnonia.ui.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RemoteViews;

import com.elnonia.R;
import com.elnonia.core.analytics.AnalyticsAgent;
import com.elnonia.core.analytics.EventNames;
import com.elnonia.core.base.HbApplication;
import com.elnonia.core.base.HbSessionContext;
import com.elnonia.core.utils.DateUtil;
import com.elnonia.core.utils.NetUtils;
import com.elnonia.core.utils.ProjectUtil;
import com.elnonia.data.entity.EntityLabel;
import com.elnonia.data.entity.EntityUtils;
import com.elnonia.data.entity.Widget;
import com.elnonia.ui.event.EventDetailsActivity;
import com.elnonia.ui.event.SortEventJniByStartTime;
import com.elnonia.ui.external.SigninActivity;
import com.elnonia.ui.main.MainActivity;
import com.elnonia.ui.task.SortTaskByDue;
import com.elnonia.ui.task.TaskDetailsActivity;
import com.solrevia.core.api.WebApiResponse;
import com.solrevia.core.api.WebApiWithObjectsResponse;
import com.solrevia.core.calendar.Event;
import com.solrevia.core.calendar.EventManager;
import com.solrevia.core.task.Task;
import com.solrevia.core.task.TaskManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class WTWidgetReceiver extends AppWidgetProvider {

    /**
     * These actions are set on broadcasts aimed at this receiver. ACTION_CLICK_ITEM and
     * ACTION_CLICK_ITEM_CB arrive through the list rows' fill-in intents, while refresh and add
     * come from the header buttons.
     */
    public static final String ACTION_CLICK_ITEM = "com.elnonia.widget.action_item";
    public static final String ACTION_CLICK_ITEM_CB = "com.elnonia.widget.action_item_cb";
    public static final String ACTION_UPDATE = "com.elnonia.widget.action_update";
    public static final String ACTION_REFRESH = "com.elnonia.widget.action_refresh";
    public static final String ACTION_ADD = "com.elnonia.widget.action_add";
    public static final String ACTION_ICON = "com.elnonia.widget.action_icon";

    /**
     * Extra keys are written by WidgetRemoteViewsFactory.getViewAt and read back in onReceive.
     * ITEM_TYPE is 1 for a task and 2 for an event, and ITEM_POSITION is the row index in the
     * factory's last copy of the list.
     */
    public static final String ITEM_TYPE = "item_type";
    public static final String ITEM_ID = "item_id";
    public static final String ITEM_PID = "item_pid";
    public static final String ITEM_POSITION = "item_position";


    static {
        // Runs once when the class is first loaded, so the native library is in place before
        // onUpdate or onReceive run.
        System.loadLibrary("solrevia");
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        // Each id first gets a full updateAppWidget, which rebinds the adapter and click targets;
        // only after that, and only when signed in, is the list data rebuilt from cache.
        final int N = appWidgetIds.length;

        for (int i = 0; i < N; i++) {
            int appWidgetId = appWidgetIds[i];
            appWidgetManager.updateAppWidget(appWidgetId, updateWidgetListView(context, appWidgetId));
            if (HbSessionContext.getInstance().isSignedin()) {
                fetchDataFromCache(context, appWidgetId);
            }
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);

        ComponentName thisWidget = new ComponentName(context, WTWidgetReceiver.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.getAppWidgetIds(thisWidget);
    }

    /**
     * Builds the complete layout for one widget: the list adapter, the row click template and the
     * three header targets. The caller pushes the result with updateAppWidget, which replaces
     * anything set by earlier partial updates.
     */
    private RemoteViews updateWidgetListView(Context context, int appWidgetId) {
        Intent intent = new Intent(context, WTWidgetService.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Intent equality ignores extras, so storing the intent as its own data URI is what makes
        // intents differ per widget id; without it, every widget would share one adapter binding.
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));

        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget);
        rv.setRemoteAdapter(appWidgetId, R.id.lv, intent);
        // tv_empty is shown whenever the adapter reports zero rows.
        rv.setEmptyView(R.id.lv, R.id.tv_empty);

        Intent intent_item = new Intent(context, WTWidgetReceiver.class);
        intent_item.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent_item.setData(Uri.parse(intent_item.toUri(Intent.URI_INTENT_SCHEME)));
        // Row taps merge the factory's fill-in intent (action plus item extras) into this
        // template, which is why it must be FLAG_MUTABLE. The header PendingIntents below need no
        // merging and are immutable.
        PendingIntent pending_item = PendingIntent.getBroadcast(context, 0, intent_item, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        rv.setPendingIntentTemplate(R.id.lv, pending_item);

        Intent intent_refresh = new Intent(context, WTWidgetReceiver.class);
        intent_refresh.setAction(ACTION_REFRESH);
        intent_refresh.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // The actions differ, so refresh and add stay separate PendingIntents even though they
        // share request code 0 and the same data.
        intent_refresh.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
        PendingIntent pending_refresh = PendingIntent.getBroadcast(context, 0, intent_refresh, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        rv.setOnClickPendingIntent(R.id.img_refresh, pending_refresh);

        Intent intent_add = new Intent(context, WTWidgetReceiver.class);
        intent_add.setAction(ACTION_ADD);
        intent_add.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent_add.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
        PendingIntent pending_add = PendingIntent.getBroadcast(context, 0, intent_add, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        rv.setOnClickPendingIntent(R.id.img_add, pending_add);

        Intent intent_go = new Intent(context, MainActivity.class);
        // The icon opens MainActivity with TYPE_FROM set to false. This intent carries no widget
        // id, so every widget resolves to the same PendingIntent.
        intent_go.putExtra(MainActivity.TYPE_FROM, false);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent_go, PendingIntent.FLAG_IMMUTABLE);
        rv.setOnClickPendingIntent(R.id.img_icon, pendingIntent);

        return rv;
    }

    @Override
    public void onReceive(final Context context, Intent intent) {

        // Runs for every broadcast, including the system update broadcasts that super.onReceive
        // routes to onUpdate.
        ProjectUtil.initCache(HbApplication.getContext());
        // Falls back to 0 when a broadcast carries no widget id.
        int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);

        // Signed-in users enter this branch when online, or for item, refresh and add taps even
        // when offline; the complete checkbox is handled here only when the network is available.
        // Every other case uses the second switch.
        if (HbSessionContext.getInstance().isSignedin() && (NetUtils.isNetworkAvailable()
                || ACTION_CLICK_ITEM.equals(intent.getAction()) || ACTION_REFRESH.equals(intent.getAction())
                || ACTION_ADD.equals(intent.getAction()))) {
            Bundle bundle = intent.getExtras();
            // A broadcast with no extras returns here before super.onReceive, so
            // AppWidgetProvider's own dispatch does not run for it.
            if (bundle == null) {
                return;
            }

            String id = bundle.getString(ITEM_ID);
            String pid = bundle.getString(ITEM_PID);

            switch (intent.getAction()) {

                // Shows the spinner in place of the refresh icon and sends the completion request.
                // It also drops the tapped row from the shared list right away, so the row
                // disappears before the server answers. The removal is by index, which points at
                // the right entity only while WTWidgetService.data has not been rebuilt since the
                // factory last copied it. Section label counts are not changed here; the reload
                // that follows httpComplete's success redraws them.
                case ACTION_CLICK_ITEM_CB:
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget);
                    rv.setViewVisibility(R.id.img_refresh, View.INVISIBLE);
                    rv.setViewVisibility(R.id.progress, View.VISIBLE);
                    appWidgetManager.partiallyUpdateAppWidget(appWidgetId, rv);
                    httpComplete(context, pid, id, appWidgetId);

                    int position = bundle.getInt(ITEM_POSITION);
                    if (WTWidgetService.data != null) {
                        WTWidgetService.data.remove(position);
                        AppWidgetManager.getInstance(context).notifyAppWidgetViewDataChanged(appWidgetId, R.id.lv);
                    }
                    break;

                case ACTION_CLICK_ITEM:
                    // type 1 is a task, anything else an event
                    if (bundle.getInt(ITEM_TYPE) == 1) {
                        Intent intent_taskdetail = new Intent(context, TaskDetailsActivity.class);
                        intent_taskdetail.putExtra("type", 2);
                        intent_taskdetail.putExtra("taskId", id);
                        intent_taskdetail.putExtra("projectId", pid);
                        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a
                        // receiver context rather than an activity.
                        intent_taskdetail.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent_taskdetail);
                    } else {
                        Intent intent_eventdetail = new Intent(context, EventDetailsActivity.class);
                        intent_eventdetail.putExtra("type", 2);
                        intent_eventdetail.putExtra("eId", id);
                        intent_eventdetail.putExtra("projectId", pid);
                        intent_eventdetail.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent_eventdetail);
                    }

                    break;

                case ACTION_REFRESH:
                    AnalyticsAgent.onLogEvent(EventNames.widget_refresh);
                    // Refresh uses the network when it is available; offline, it rebuilds from the
                    // cache and resets the header icon.
                    if (NetUtils.isNetworkAvailable()) {
                        getDataFromNet(context, appWidgetId);
                    } else {
                        fetchDataFromCache(context, appWidgetId);
                    }
                    break;

                case ACTION_ADD:
                    AnalyticsAgent.onLogEvent(EventNames.widget_add);
                    Intent intent_addTask = new Intent(context, MainActivity.class);
                    intent_addTask.putExtra("type_from", MainActivity.TYPE_FROM_NEW_TASK);
                    intent_addTask.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent_addTask);
                    break;

                default:
                    break;

            }
        } else {
            // When signed out, or when the checkbox is tapped offline, item and checkbox taps go
            // to sign-in. Refresh hides the list and shows the empty view, and add opens sign-in
            // tagged TYPE_FROM_ADDTASK.
            switch (intent.getAction()) {
                case ACTION_CLICK_ITEM:
                case ACTION_CLICK_ITEM_CB:
                    Intent intent_signin = new Intent(context, SigninActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent_signin);
                    break;

                case ACTION_REFRESH:
                    AnalyticsAgent.onLogEvent(EventNames.widget_refresh);
                    RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget);
                    rv.setViewVisibility(R.id.lv, View.INVISIBLE);
                    rv.setViewVisibility(R.id.tv_empty, View.VISIBLE);
                    AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(appWidgetId, rv);
                    break;
                case ACTION_ADD:
                    context.startActivity(new Intent(context, SigninActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("type_from", SigninActivity.TYPE_FROM_ADDTASK));
                    break;
                default:
                    break;
            }
        }

        // Lets AppWidgetProvider route system widget broadcasts, such as updates, to onUpdate; the
        // custom actions reach it too.
        super.onReceive(context, intent);
    }

    /**
     * Rebuilds the shared list from cached today's events and cached tasks, resets the header to
     * the refresh icon, and then tells the list to reload. groupData must finish before
     * notifyAppWidgetViewDataChanged, because the factory copies WTWidgetService.data in its
     * onDataSetChanged at that point.
     */
    private void fetchDataFromCache(Context context, int appWidgetId) {

        List<Event> data_event = EntityUtils.fetchTodayMyEventsFromCache();
        // Arrays.asList wraps the cached array in a fixed-size list; groupData only reads it and
        // sorts its own bucket lists.
        List<Task> data_task = Arrays.asList(TaskManager.getInstance().fetchMyTasksFromCache());

        groupData(data_task, data_event);

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget);
        rv.setViewVisibility(R.id.img_refresh, View.VISIBLE);
        rv.setViewVisibility(R.id.progress, View.INVISIBLE);
        appWidgetManager.partiallyUpdateAppWidget(appWidgetId, rv);

        AppWidgetManager.getInstance(context).notifyAppWidgetViewDataChanged(appWidgetId, R.id.lv);

    }

    /**
     * Shows the spinner and fires both requests. Each success reruns fetchDataFromCache on its
     * own, so the list may be rebuilt twice, and the spinner is hidden by whichever request
     * finishes first.
     */
    private void getDataFromNet(Context context, int appWidgetId) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget);
        rv.setViewVisibility(R.id.img_refresh, View.INVISIBLE);
        rv.setViewVisibility(R.id.progress, View.VISIBLE);
        appWidgetManager.partiallyUpdateAppWidget(appWidgetId, rv);

        httpGetTasks(context, appWidgetId);
        httpGetTodayEvents(context, appWidgetId);
    }

    /**
     * Sorts tasks into date buckets by comparing their due time with day, week and month
     * boundaries from DateUtil. It then writes labelled sections into a fresh WTWidgetService.data
     * in a fixed order: today (events, then tasks), tomorrow, this week, next week, this month,
     * overdue, other. Empty buckets get no label. Each lower bound is exclusive and each upper
     * bound inclusive, so a task due exactly at end_today lands in today, not tomorrow.
     */
    private void groupData(List<Task> data_task, List<Event> data_event) {

        long end_lastday = DateUtil.getLastDayEnd();
        long end_today = DateUtil.getTodayEnd();
        long end_nextday = DateUtil.getNextDayEnd();
        long end_week = DateUtil.getWeekEnd();
        long end_nextweek = DateUtil.getNextWeekEnd();
        long end_month = DateUtil.getMonthEnd();

        List<Task> list_today = new ArrayList<>();
        List<Task> list_tomorrow = new ArrayList<>();
        List<Task> list_week = new ArrayList<>();
        List<Task> list_nextweek = new ArrayList<>();
        List<Task> list_month = new ArrayList<>();
        List<Task> list_due = new ArrayList<>();
        List<Task> list_other = new ArrayList<>();

        // A new list is used rather than clear(), so the factory's earlier copy stays untouched
        // until its next onDataSetChanged.
        WTWidgetService.data = new ArrayList<>();

        for (Task task : data_task) {
            long due = task.getDue();

            if (due > end_lastday && due <= end_today) {   //TODAY

                list_today.add(task);

            } else if (due > end_today && due <= end_nextday) {//TOMORROW

                list_tomorrow.add(task);

            } else if (due > end_nextday && due <= end_week) {//THIS WEEK

                list_week.add(task);

            } else if (due > end_week && due <= end_nextweek) {//NEXT WEEK

                list_nextweek.add(task);

            } else if (due > end_nextweek && due <= end_month) {//THIS MONTH

                list_month.add(task);

            } else if (due == 0) {//NO DUE
                // A due of 0 means no due time; it is tested only after every dated range has
                // failed.
                list_other.add(task);

            } else if (due <= end_month) {//DUE
                if (due > 0 && due <= end_lastday)
                    list_due.add(task);

            } else {
                // Due times past end_month go to the other section.
                list_other.add(task);
            }
        }

        // The today section appears even when only events exist, and its count adds both. For
        // example, 2 events and 3 tasks give a label of 5, followed by the 2 events by start time
        // and then the 3 tasks by due.
        if (list_today.size() != 0 || data_event.size() != 0) {
            if ((list_today.size() + data_event.size()) != 0) {
                EntityLabel ar_label = new EntityLabel();
                ar_label.data = "今天";
                ar_label.count = (list_today.size() + data_event.size());
                WTWidgetService.data.add(ar_label);

                Collections.sort(data_event, new SortEventJniByStartTime());
                for (Event e : data_event) {
                    Widget w = new Widget();
                    w.title = (e.getName());
                    w.id = e.getEventId();
                    w.pid = e.getProjectId();
                    // Type 2 marks an event. The factory shows it with the event layout, and
                    // onReceive's non-1 branch opens event details for it. Only event rows get a
                    // time.
                    w.type = 2;
                    w.time = e.getStart();
                    w.backgroundColor = e.getBackgroundColor();
                    WTWidgetService.data.add(w);
                }

                Collections.sort(list_today, new SortTaskByDue());
                for (Task task : list_today) {
                    Widget w = new Widget();
                    w.title = (task.getTaskName());
                    w.id = task.getTaskId();
                    w.pid = task.getProjectId();
                    w.type = 1;
                    WTWidgetService.data.add(w);
                }

            }
        }

        // These labels are the Chinese words for tomorrow, this week, next week, this month,
        // overdue and other, matching the bucket comments above.
        if (list_tomorrow.size() != 0) {

            groupMyTask("明天", list_tomorrow.size(), list_tomorrow);
        }

        if (list_week.size() != 0) {

            groupMyTask("本周", list_week.size(), list_week);
        }

        if (list_nextweek.size() != 0) {

            groupMyTask("下周", list_nextweek.size(), list_nextweek);
        }

        if (list_month.size() != 0) {

            groupMyTask("本月", list_month.size(), list_month);
        }

        if (list_due.size() != 0) {
            groupMyTask("过期", list_due.size(), list_due);
        }
        if (list_other.size() != 0) {
            groupMyTask("其他", list_other.size(), list_other);
        }

    }

    /**
     * Appends one section: a label with the given count, then the tasks as type 1 rows sorted by
     * SortTaskByDue. Callers pass the list size as the count, so the label matches the rows after
     * it. The sort reorders the caller's list in place.
     */
    private void groupMyTask(String str_label, int count, List<Task> data_task) {

        EntityLabel ar_label = new EntityLabel();
        ar_label.data = str_label;
        ar_label.count = count;
        WTWidgetService.data.add(ar_label);

        Collections.sort(data_task, new SortTaskByDue());

        for (Task task : data_task) {
            Widget w = new Widget();
            w.title = (task.getTaskName());
            w.id = task.getTaskId();
            w.pid = task.getProjectId();
            w.type = 1;
            WTWidgetService.data.add(w);
        }

    }


    /**
     * Asks the server for dashboard tasks. On success the returned array is not read; the list is
     * rebuilt from the cache instead. Posting to the main looper keeps that rebuild of the shared
     * list on the main thread, where onReceive also runs.
     */
    private void httpGetTasks(final Context context, final int appWidgetId) {
        TaskManager.getInstance().getDashboardTasks(new WebApiWithObjectsResponse() {
            @Override
            public void onSuccess(Object[] arrayList) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        fetchDataFromCache(context, appWidgetId);
                    }
                });
            }
        });
    }

    /**
     * Follows the same pattern for today's events: success reruns the cache rebuild on the main
     * thread.
     */
    private void httpGetTodayEvents(final Context context, final int appWidgetId) {

        EventManager.getInstance().getMyTodayEvents(new WebApiWithObjectsResponse() {
            @Override
            public void onSuccess(Object[] arrayList) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        fetchDataFromCache(context, appWidgetId);
                    }
                });
            }
        });
    }

    /**
     * Marks the task done on the server. Success triggers a full network reload, which replaces
     * the rows, including the one removed locally in onReceive, with fresh data.
     */
    private void httpComplete(final Context context, String pid, String tid, final int appWidgetId) {

        TaskManager.getInstance().markTaskAsCompleted(true, tid, pid, new WebApiResponse() {
            @Override
            public void onSuccess() {

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        getDataFromNet(context, appWidgetId);
                    }
                });
            }
        });

    }


}
