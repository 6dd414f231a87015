/*
 * Static helpers for an Android client that set up the shared Director for a signed-in user or an
 * anonymous one, and then serve the screens around it. Project-list helpers read projects and
 * teams from the ProjectManager and TeamManager caches and filter them by Director permissions.
 * Reminders go to AlarmManager as broadcasts to RemindReceiver and are also stored through
 * RemindDataUtil. Two static flags carry state between calls: mToast stops toasts from
 * overlapping, and isexitapp turns two back presses into an exit. Each flag is cleared by a Timer
 * task after a fixed delay.
 */
package com.elnonia.core.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.UiThread;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.Toast;

import com.elnonia.R;
import com.elnonia.core.base.BaseActivity;
import com.elnonia.core.base.BaseFragment;
import com.elnonia.core.base.HbApplication;
import com.elnonia.core.base.HbSessionContext;
import com.elnonia.core.base.UserCache;
import com.elnonia.core.base.WtSharedPreferences;
import com.elnonia.core.view.CustomAlertDialogBuilder;
import com.elnonia.core.view.FlowLayout;
import com.elnonia.data.cache.RemindDataUtil;
import com.elnonia.data.entity.EntityLabel;
import com.elnonia.data.entity.Eproject;
import com.elnonia.data.entity.Etask;
import com.elnonia.data.entity.IEntity;
import com.elnonia.data.entity.LabelBean;
import com.elnonia.data.entity.Remind;
import com.elnonia.data.executor.HbResultCode;
import com.elnonia.ui.gesturecode.GestureSetupActivity;
import com.elnonia.ui.project.SortProjectByPos;
import com.elnonia.ui.project.SortProjectByStarPos;
import com.elnonia.ui.widget.WTWidgetReceiver;
import com.solrevia.core.api.WebApiConfiguration;
import com.solrevia.core.base.Permission;
import com.solrevia.core.comment.Comment;
import com.solrevia.core.director.Director;
import com.solrevia.core.project.Label;
import com.solrevia.core.project.LabelManager;
import com.solrevia.core.project.Project;
import com.solrevia.core.project.ProjectManager;
import com.solrevia.core.task.Task;
import com.solrevia.core.team.Team;
import com.solrevia.core.team.TeamManager;
import com.solrevia.core.user.User;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Every member is static, so callers use the class directly and never create an instance.
 */
public class ProjectUtil {

    public static final int PROJECTS_RESPONSE = 10;
    public static final int TEAMS_RESPONSE = 11;
    public static final int USERS_RESPONSE = 12;
    /**
     * Set by the first back press in backKeyAction and cleared 1500 ms later by a timer. A second
     * press while it is true finishes the activity.
     */
    private static boolean isexitapp = false;

    /**
     * Does nothing when the cached uid is "-1". Otherwise it builds a configuration from the
     * cached access token and secret plus the stored IMEI. The isInited guard means only the first
     * call's configuration is applied; later calls with new tokens leave the Director unchanged.
     */
    public static void initCache(Context context) {
        UserCache cache = HbSessionContext.getInstance().userCache;
        if (!cache.uid.equals("-1")) {
            User me = HbSessionContext.getInstance().getUserMe();
            String deviceId = WtSharedPreferences.getIMEI();
            WebApiConfiguration configuration = new WebApiConfiguration("YOUR_API_KEY", "YOUR_API_SECRET", HbApplication.getClientVersionName(), "1", "2", deviceId, cache.access_token, cache.access_secret);
            if (!Director.getInstance().isInited()) {
                Director.getInstance().init(context.getFilesDir().getAbsolutePath(), me, configuration);
            }
        }
    }


    /**
     * Unlike initCache, this creates a new Director on every call and replaces the singleton, with
     * an empty token and secret. The device id comes from ANDROID_ID, and the literal "deviceID"
     * is used when that is null or empty.
     */
    public static void initAsStranger() {
        String cacheDir = HbApplication.getContext().getFilesDir().getAbsolutePath();
        String deviceID = Settings.Secure.getString(HbApplication.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        if (deviceID == null || deviceID.isEmpty()) {
            deviceID = "deviceID";
        }

        String channel = "GooglePlay";

        WebApiConfiguration webApiConfiguration = new WebApiConfiguration("YOUR_API_KEY", "YOUR_API_SECRET", HbApplication.getClientVersionName(), channel, "1", deviceID, "", "");
        Director director = new Director();
        director.initAsStranger(cacheDir, webApiConfiguration);
        Director.setInstance(director);
    }


    /**
     * Shared by both showToast overloads. While it is non-null, new toast requests are dropped;
     * each call's timer sets it back to null.
     */
    public static Toast mToast = null;

    /**
     * Shows the toast only when no other toast is pending and BaseActivity.activitis holds at
     * least one activity. Every call schedules its own reset, even a dropped one. Example: a call
     * at 0 s shows a toast, a call at 1 s is dropped, the reset at 2 s lets the next call through,
     * and the dropped call's timer clears the field again at 3 s.
     */
    @UiThread
    public static void showToast(Context context, String msg, int duration) {

        if (mToast == null) {
            if (BaseActivity.activitis != null && BaseActivity.activitis.size() != 0) {
                mToast = Toast.makeText(context, msg, duration);
                mToast.show();
            }

        }
        // A new Timer is created on each call, and its task runs once, 2000 ms later, on the
        // timer's own thread.
        Timer t = new Timer();
        TimerTask tt = new TimerTask() {
            @Override
            public void run() {
                mToast = null;
            }

        };
        t.schedule(tt, 2000);
    }

    /**
     * Checks the sixteen color indices in a fixed order, which matches the alphabetical order of
     * the color resource names, blue through young_blue. For each index the task has, it resolves
     * the label id and looks the label up in the LabelManager cache; labels missing from the cache
     * are skipped without notice. A task with no labels gives an empty list.
     */
    public static List<LabelBean> getLabelList(Task task) {

        List<LabelBean> list = new ArrayList<>();
        if (task.hasLabel(1)) {
            Label l = LabelManager.getInstance().fetchLabelFromCacheByLabelId(task.getLabelIdByColor(1));
            if (l != null) {
                list.add(new LabelBean(l, R.color.label_blue));
            }
        }

        if (task.hasLabel(14)) {
            Label l = LabelManager.getInstance().fetchLabelFromCacheByLabelId(task.getLabelIdByColor(14));
            if (l != null) {
                list.add(new LabelBean(l, R.color.label_gardenia));
            }
        }

        if (task.hasLabel(2)) {
            Label l = LabelManager.getInstance().fetchLabelFromCacheByLabelId(task.getLabelIdByColor(2));
            if (l != null) {
                list.add(new LabelBean(l, R.color.label_green));
            }
        }

        if (task.hasLabel(13)) {
            Label l = LabelManager.getInstance().fetchLabelFromCacheByLabelId(task.getLabelIdByColor(13));
            if (l != null) {
                list.add(new LabelBean(l, R.color.label_lead));
            }
        }

        if (task.hasLabel(3)) {
            Label l = LabelManager.getInstance().fetchLabelFromCacheByLabelId(task.getLabelIdByColor(3));
            if (l != null) {
                list.add(new LabelBean(l, R.color.label_orange));
            }
        }

        if (task.hasLabel(15)) {
            Label l = LabelManager.getInstance().fetchLabelFromCacheByLabelId(task.getLabelIdByColor(15));
            if (l != null) {
                list.add(new LabelBean(l, R.color.label_peach));
            }
        }

        if (task.hasLabel(12)) {
            Label l = LabelManager.getInstance().fetchLabelFromCacheByLabelId(task.getLabelIdByColor(12));
            if (l != null) {
                list.add(new LabelBean(l, R.color.label_peony));
            }
        }

        if (task.hasLabel(4)) {
            Label l = LabelManager.getInstance().fetchLabelFromCacheByLabelId(task.getLabelIdByColor(4));
            if (l != null) {
                list.add(new LabelBean(l, R.color.label_purple));
            }
        }

        if (task.hasLabel(5)) {
            Label l = LabelManager.getInstance().fetchLabelFromCacheByLabelId(task.getLabelIdByColor(5));
            if (l != null) {
                list.add(new LabelBean(l, R.color.label_red));
            }
        }

        if (task.hasLabel(11)) {
            Label l = LabelManager.getInstance().fetchLabelFromCacheByLabelId(task.getLabelIdByColor(11));
            if (l != null) {
                list.add(new LabelBean(l, R.color.label_red_in));
            }
        }

        if (task.hasLabel(7)) {
            Label l = LabelManager.getInstance().fetchLabelFromCacheByLabelId(task.getLabelIdByColor(7));
            if (l != null) {
                list.add(new LabelBean(l, R.color.label_shallow_green));
            }
        }

        if (task.hasLabel(10)) {
            Label l = LabelManager.getInstance().fetchLabelFromCacheByLabelId(task.getLabelIdByColor(10));
            if (l != null) {
                list.add(new LabelBean(l, R.color.label_violet));
            }
        }

        if (task.hasLabel(16)) {
            Label l = LabelManager.getInstance().fetchLabelFromCacheByLabelId(task.getLabelIdByColor(16));
            if (l != null) {
                list.add(new LabelBean(l, R.color.label_walnut));
            }
        }

        if (task.hasLabel(9)) {
            Label l = LabelManager.getInstance().fetchLabelFromCacheByLabelId(task.getLabelIdByColor(9));
            if (l != null) {
                list.add(new LabelBean(l, R.color.label_willow));
            }
        }

        if (task.hasLabel(6)) {
            Label l = LabelManager.getInstance().fetchLabelFromCacheByLabelId(task.getLabelIdByColor(6));
            if (l != null) {
                list.add(new LabelBean(l, R.color.label_yellow));
            }
        }

        if (task.hasLabel(8)) {
            Label l = LabelManager.getInstance().fetchLabelFromCacheByLabelId(task.getLabelIdByColor(8));
            if (l != null) {
                list.add(new LabelBean(l, R.color.label_young_blue));
            }
        }
        return list;
    }

    /**
     * Clears the layout first so repeated binds don't stack views. It then adds one colored
     * ImageView per label index, in the same order as getLabelList, so both views list colors
     * alike. Only the color is shown; no label is looked up.
     */
    @UiThread
    public static void showLabels(Context activity, FlowLayout layout, Etask task, int type) {


        // Without this, rebinding a recycled row would append a second set of label views.
        layout.removeAllViews();
        if (task.hasLabel(1)) {
            layout.addView(newLabel(activity, type, R.color.label_blue));
        }

        if (task.hasLabel(14)) {
            layout.addView(newLabel(activity, type, R.color.label_gardenia));
        }

        if (task.hasLabel(2)) {
            layout.addView(newLabel(activity, type, R.color.label_green));
        }

        if (task.hasLabel(13)) {
            layout.addView(newLabel(activity, type, R.color.label_lead));
        }

        if (task.hasLabel(3)) {
            layout.addView(newLabel(activity, type, R.color.label_orange));
        }

        if (task.hasLabel(15)) {
            layout.addView(newLabel(activity, type, R.color.label_peach));
        }

        if (task.hasLabel(12)) {
            layout.addView(newLabel(activity, type, R.color.label_peony));
        }

        if (task.hasLabel(4)) {
            layout.addView(newLabel(activity, type, R.color.label_purple));
        }

        if (task.hasLabel(5)) {
            layout.addView(newLabel(activity, type, R.color.label_red));
        }

        if (task.hasLabel(11)) {
            layout.addView(newLabel(activity, type, R.color.label_red_in));
        }

        if (task.hasLabel(7)) {
            layout.addView(newLabel(activity, type, R.color.label_shallow_green));
        }

        if (task.hasLabel(10)) {
            layout.addView(newLabel(activity, type, R.color.label_violet));
        }

        if (task.hasLabel(16)) {
            layout.addView(newLabel(activity, type, R.color.label_walnut));
        }

        if (task.hasLabel(9)) {
            layout.addView(newLabel(activity, type, R.color.label_willow));
        }

        if (task.hasLabel(6)) {
            layout.addView(newLabel(activity, type, R.color.label_yellow));
        }

        if (task.hasLabel(8)) {
            layout.addView(newLabel(activity, type, R.color.label_young_blue));
        }
    }

    /**
     * Type 0 gives a rectangle with dist_xsmall padding on all four sides. Any other type gives an
     * oval with margin_xsmall padding on the right only, which spaces dots in a row. A shape
     * drawable resource inflates as a GradientDrawable, so the cast holds only while both
     * backgrounds stay shape resources.
     */
    private static ImageView newLabel(Context activity, int type, int color) {
        ImageView img;
        if (type == 0) {
            img = new ImageView(activity);
            img.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            int p = (int) activity.getResources().getDimension(R.dimen.dist_xsmall);
            img.setPadding(p, p, p, p);
            img.setBackgroundResource(R.drawable.shape_label_rectangle);
            GradientDrawable bgShape = (GradientDrawable) img.getBackground();
            bgShape.setColor(activity.getResources().getColor(color));
            img.setClickable(false);
        } else {
            img = new ImageView(activity);
            img.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            int p = (int) activity.getResources().getDimension(R.dimen.margin_xsmall);
            img.setPadding(0, 0, p, 0);
            img.setBackgroundResource(R.drawable.shape_label_oval);
            GradientDrawable bgShape = (GradientDrawable) img.getBackground();
            bgShape.setColor(activity.getResources().getColor(color));
            img.setClickable(false);
        }
        return img;
    }


    /**
     * Same gating and 2-second reset as the String overload, and it shares mToast with it, so a
     * toast from either overload blocks the other.
     */
    @UiThread
    public static void showToast(Context context, int msg, int duration) {
        if (mToast == null) {
            if (BaseActivity.activitis != null && BaseActivity.activitis.size() != 0) {
                mToast = Toast.makeText(context, msg, duration);
                mToast.show();
            }

        }
        Timer t = new Timer();
        TimerTask tt = new TimerTask() {
            @Override
            public void run() {
                mToast = null;
            }

        };
        t.schedule(tt, 2000);
    }


    /**
     * Shows nothing unless the given activity is the foreground one, so screens in the background
     * stay quiet. The error text is always logged under "http" before the check on the code. A
     * timeout gives the long net_nogood toast; any other code gives a short message chosen by
     * isget, read versus write.
     */
    @UiThread
    public static void showNetErrorToast(Activity context, String code, boolean isget, String errorInfo) {

        if (ProjectUtil.isTopActivity(context)) {
            Logger.error("http", errorInfo);
            if (HbResultCode.NETWORK_TIMEOUT.equals(code)) {
                ProjectUtil.showToast(context, R.string.net_nogood, Toast.LENGTH_LONG);
            } else {

                if (isget) {
                    ProjectUtil.showToast(context, R.string.error_net_get, Toast.LENGTH_SHORT);
                } else {
                    ProjectUtil.showToast(context, R.string.error_net_post, Toast.LENGTH_SHORT);
                }
            }
        }
    }

    /**
     * Compares by class name, so any instance of the same activity class at the top counts as a
     * match. It returns false when the system reports no running task.
     */
    public static boolean isTopActivity(Activity context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(android.content.Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(1);
        return tasksInfo.size() > 0 && context.getClass().getName().equals(activityManager.getRunningTasks(1).get(0).topActivity.getClassName());
    }

    /**
     * Same check as above, but against a given activity class rather than an instance.
     */
    public static boolean isTopActivity(Context context, Class<?> activityname) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(android.content.Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(1);
        return tasksInfo.size() > 0 && activityname.getName().equals(activityManager.getRunningTasks(1).get(0).topActivity.getClassName());
    }


    /**
     * Keeps the field expanded and hides the submit button. The hint is set only while the
     * fragment is attached; otherwise the view keeps its current hint.
     */
    public static void setupSearchView(SearchView searchView, BaseFragment fragment) {
        searchView.setIconifiedByDefault(false);
        searchView.setSubmitButtonEnabled(false);
        if (fragment.isAdded()) {
            searchView.setQueryHint(fragment.getStringIfAdded(R.string.search));
        }
    }


    /**
     * The default listing shows only projects the user may access, with the starred section
     * included.
     */
    public static ArrayList<IEntity> groupProjects(Activity activity) {
        return groupProjects(activity, false, true);
    }


    /**
     * Returns the saved project id when it is non-empty and still accessible. Otherwise it sorts
     * the cached projects by position and returns the first accessible one. If none is accessible,
     * it returns the first by position anyway, and it returns null only when the cache is empty.
     */
    public static String getFirstProjectId() {
        String recentActiveId = getRecentActiveProjectId();
        // An empty string means no id was ever saved, since getRecentActiveProjectId uses "" as
        // its default.
        if (TextUtils.isEmpty(recentActiveId) || !Director.getInstance().hasPermission(Permission.Project.ACCESS_APPLICATIONS, recentActiveId)) {
            List<Project> projectsFromCache = Arrays.asList(ProjectManager.getInstance().fetchAllProjectsFromCache());
            if (projectsFromCache.size() == 0) {
                return null;
            }

            // Arrays.asList gives a fixed-size list, but sort only swaps elements, so it works
            // here.
            Collections.sort(projectsFromCache, new SortProjectByPos());
            for (Project project : projectsFromCache) {
                if (Director.getInstance().hasPermission(Permission.Project.ACCESS_APPLICATIONS, project.getProjectId())) {
                    recentActiveId = project.getProjectId();
                    return recentActiveId;
                }
            }
            // Reached only when no cached project passes the permission check, so the caller may
            // get a project it cannot open.
            recentActiveId = projectsFromCache.get(0).getProjectId();
        }

        return recentActiveId;
    }

    /**
     * The key is shared with setRecentActiveProjectId, and the empty-string default stands for
     * "never set".
     */
    public static String getRecentActiveProjectId() {
        return WtSharedPreferences.getSharedPreferences(HbApplication.getContext()).getString("recent_active_project_id", "");
    }

    /**
     * apply() writes the preference in the background, but the in-memory value is visible to
     * getRecentActiveProjectId at once.
     */
    public static void setRecentActiveProjectId(String pid) {
        WtSharedPreferences.getSharedPreferences(HbApplication.getContext()).edit().putString("recent_active_project_id", pid).apply();
    }

    /**
     * Lists every cached project in cache order, with no permission filter, no sorting and no
     * section headers.
     */
    public static ArrayList<IEntity> groupProjectsSearch(Activity activity) {
        List<Project> projectsFromCache = Arrays.asList(ProjectManager.getInstance().fetchAllProjectsFromCache());
        ArrayList<IEntity> projects = new ArrayList<>();
        for (Project project : projectsFromCache) {
            Eproject projectForListView = new Eproject(project);
            projects.add(projectForListView);
        }
        return projects;
    }

    /**
     * Only starred projects, sorted by star position and without a header. With haveGuest true,
     * projects without ACCESS_APPLICATIONS permission are listed too.
     */
    public static ArrayList<IEntity> groupStarredProjects(boolean haveGuest) {
        List<Project> projectsFromCache = Arrays.asList(ProjectManager.getInstance().fetchAllProjectsFromCache());
        ArrayList<IEntity> data = new ArrayList<>();
        Collections.sort(projectsFromCache, new SortProjectByStarPos());
        for (Project project : projectsFromCache) {
            boolean hasPermission = Director.getInstance().hasPermission(Permission.Project.ACCESS_APPLICATIONS, project.getProjectId());
            boolean visible = haveGuest || hasPermission;
            if (project.isPreferenceStarred() && visible) {
                Eproject projectForListView = new Eproject(project);
                data.add(projectForListView);
            }
        }
        return data;
    }

    /**
     * Builds one flat list for a sectioned list view: each EntityLabel header is followed by its
     * Eproject rows. The sections are starred (optional), personal (team id "-1"), then one per
     * cached team. A header is added before its projects are scanned and removed when none
     * matched, so no empty section remains. A starred project appears twice, under starred and
     * under its own section. A project whose team id is neither "-1" nor a cached team's id is
     * never listed.
     */
    public static ArrayList<IEntity> groupProjects(Activity activity, boolean haveGuest, boolean haveStarredProjects) {
        List<Project> projectsFromCache = Arrays.asList(ProjectManager.getInstance().fetchAllProjectsFromCache());
        ArrayList<IEntity> data = new ArrayList<>();

        // Add starred project label
        if (haveStarredProjects) {
            EntityLabel label_starred = new EntityLabel();
            label_starred.data = activity.getString(R.string.menu_starProject);
            data.add(label_starred);

            boolean haveStarred = false;
            for (Project project : projectsFromCache) {
                boolean hasPermission = Director.getInstance().hasPermission(Permission.Project.ACCESS_APPLICATIONS, project.getProjectId());
                boolean has = haveGuest || hasPermission;
                if (project.isPreferenceStarred() && has) {
                    haveStarred = true;
                    data.add(new Eproject(project));
                }
            }

            if (!haveStarred) {
                // The starred header is only removed here; the same check repeats below for the
                // personal header and for each team header.
                data.remove(label_starred);
            }
        }

        // Add personal project label
        EntityLabel label_personal = new EntityLabel();
        label_personal.data = activity.getString(R.string.menu_personalProject);
        data.add(label_personal);
        boolean havePersonal = false;

        for (Project project : projectsFromCache) {
            boolean hasPermission = Director.getInstance().hasPermission(Permission.Project.ACCESS_APPLICATIONS, project.getProjectId());
            boolean has = haveGuest || hasPermission;
            if ("-1".equals(project.getTeamId()) && has) {
                havePersonal = true;
                Eproject projectForListView = new Eproject(project);
                data.add(projectForListView);
            }
        }

        if (!havePersonal) {
            data.remove(label_personal);
        }


        // Add other team project labels
        for (Team t : Arrays.asList(TeamManager.getInstance().fetchTeamsFromCache())) {
            boolean haveProject = false;
            EntityLabel label = new EntityLabel();
            label.data = t.getName();
            // data1 carries the team id so a tap on the header can be tied back to its team.
            label.data1 = t.getTeamId();
            data.add(label);
            for (Project p : projectsFromCache) {
                boolean hasPermission = Director.getInstance().hasPermission(Permission.Project.ACCESS_APPLICATIONS, p.getProjectId());
                boolean visible = haveGuest || hasPermission;
                if (t.getTeamId().equals(p.getTeamId()) && visible) {
                    Eproject projectForListView = new Eproject(p);
                    data.add(projectForListView);
                    haveProject = true;
                }
            }
            if (!haveProject) {
                data.remove(label);
            }
        }
        return data;
    }


    /**
     * The alarm broadcasts to RemindReceiver with the bundle as its "data" extra. The request code
     * is the hash of "xid", so scheduling the same xid again replaces the pending alarm, and
     * unRemind can find it. The calendar is advanced in place, so the caller sees the time that
     * was actually scheduled. A repeat value outside 0 to 4 sets no alarm but is still stored and
     * returns true.
     */
    public static boolean remind(Context context, Calendar calendar, Bundle bundle) {
        int repeat = bundle.getInt("repeat");
        Intent intent = new Intent(context, RemindReceiver.class);
        intent.putExtra("data", bundle);
        // FLAG_UPDATE_CURRENT swaps in the new bundle when a PendingIntent for this xid already
        // exists. FLAG_IMMUTABLE stops the receiving side from changing it.
        PendingIntent sender = PendingIntent.getBroadcast(context, bundle.getString("xid").hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        switch (repeat) {
            case 0:// 提醒一次
                // A one-time reminder already in the past returns false before anything is
                // scheduled or stored.
                if (calendar.getTimeInMillis() < System.currentTimeMillis())
                    return false;
                manager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
                break;
            case 1:// 每天
                // Moves a past start forward one day at a time. Example: yesterday 08:00 with the
                // time now 10:00 becomes today 08:00, which is still past, then tomorrow 08:00.
                while (calendar.getTimeInMillis() < System.currentTimeMillis())
                    calendar.add(Calendar.DATE, 1);
                manager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), DateUtils.DAY_IN_MILLIS, sender);
                break;
            case 2:// 每周
                while (calendar.getTimeInMillis() < System.currentTimeMillis())
                    calendar.add(Calendar.DATE, 7);
                manager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), DateUtils.WEEK_IN_MILLIS, sender);
                break;
            case 3:// 每月
                while (calendar.getTimeInMillis() < System.currentTimeMillis())
                    calendar.add(Calendar.MONTH, 1);
                // Months and years vary in length, so monthly and yearly reminders get a one-shot
                // alarm at the next due time rather than a fixed repeat interval.
                manager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
                break;
            case 4:// 每年
                while (calendar.getTimeInMillis() < System.currentTimeMillis())
                    calendar.add(Calendar.YEAR, 1);
                manager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
                break;
        }
        // Runs for every repeat value except a past one-time reminder. It stores the advanced
        // time, and a database failure is only printed, so the method still returns true.
        try {

            RemindDataUtil util = new RemindDataUtil(RemindDataUtil.getHelper(context).getRemindDataDao());
            Remind remind = new Remind();
            remind.id = bundle.getString("xid");
            remind.pid = bundle.getString("projectId");
            remind.name = bundle.getString("name");
            remind.time = calendar.getTimeInMillis();
            remind.repeat = repeat;
            remind.type = bundle.getInt("type");
            util.add(remind);

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * PendingIntent matching ignores extras, so an intent for the same receiver with the request
     * code xid.hashCode() resolves to the alarm that remind set. The stored reminder for that xid
     * is then deleted, and a SQLException there is only printed.
     */
    public static void unRemind(Context context, String xid) {
        Intent intent = new Intent(context, RemindReceiver.class);
        PendingIntent sender = PendingIntent.getBroadcast(context, xid.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        manager.cancel(sender);
        try {
            RemindDataUtil util = new RemindDataUtil(RemindDataUtil.getHelper(context).getRemindDataDao(), xid);
            util.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds a quote block for a reply: a newline, " >", then the comment text. Text longer than
     * 40 characters is cut to its first 40 plus "...". Example: a 50-character comment yields 40
     * characters and "..."; a 40-character comment is kept whole.
     */
    public static String replyComment(Comment comment) {
        StringBuffer str_comment = new StringBuffer();
        str_comment.append("\n");
        str_comment.append(" >");
        if (comment.getText().length() > 40) {
            str_comment.append(comment.getText().subSequence(0, 40));
            str_comment.append("...");
        } else {
            str_comment.append(comment.getText());
        }
        return str_comment.toString();
    }



    //通知重置图案密码;
    public static void showNotifyResetGesturePasswordDialog(final Context context) {
        // Cancel only dismisses the dialog. Reset starts GestureSetupActivity from the given
        // context and then dismisses the dialog.
        new CustomAlertDialogBuilder(context, R.style.theDialog)
                .setTitle(R.string.set_password_title)
                .setMessage(R.string.old_password_is_clear)
                .setNegativeButton(R.string.cancle,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        })
                .setPositiveButton(R.string.reset_password, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent intent = new Intent(context, GestureSetupActivity.class);
                        context.startActivity(intent);
                        dialogInterface.dismiss();
                    }
                }).create().show();
    }

    /**
     * Error code of a request about a project that its owner has stopped (the core reports
     * failures as code strings, like WebApiError).
     */
    public static final String ERROR_PROJECT_STOPPED = "PROJECT_STOPPED";

    /**
     * An exact, case-sensitive match, and a null error gives false.
     */
    public static boolean isProjectStopped(String error) {
        return ERROR_PROJECT_STOPPED.equals(error);
    }

    /**
     * Tells the user the project is stopped. The screen that got the error usually closes at the
     * same time, so the dialog goes on the newest other open screen when the given one is
     * finishing.
     */
    public static void showProjectStopedDlg(BaseActivity activity) {
        // Starts from the end of activitis, the most recently added, and skips both the given
        // activity and any activity that is finishing. Example: with [Main, Detail] where Detail
        // is finishing, the dialog opens on Main.
        Activity host = activity;
        if (activity.isFinishing()) {
            host = null;
            for (int i = BaseActivity.activitis.size() - 1; i >= 0; i--) {
                Activity candidate = BaseActivity.activitis.get(i);
                if (candidate != activity && !candidate.isFinishing()) {
                    host = candidate;
                    break;
                }
            }
        }
        // When no open screen can host the dialog, a toast is shown instead. It still goes through
        // showToast, so it is dropped if a toast is pending or no activity is tracked.
        if (host == null) {
            showToast(activity.getApplicationContext(), R.string.project_stopped, Toast.LENGTH_LONG);
            return;
        }
        new CustomAlertDialogBuilder(host, R.style.theDialog)
                .setMessage(R.string.project_stopped)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).create().show();
    }

    /**
     * Reads the "language" preference, which defaults to "chinese". "english" selects
     * Locale.ENGLISH and "chinese" selects Locale.CHINA; any other value leaves the current
     * locale. The change is pushed to the application resources with updateConfiguration.
     */
    public static void initAppLanguage() {
        String lan = WtSharedPreferences.getSharedPreferences(HbApplication.getContext()).getString("language", "chinese");
        Resources resources = HbApplication.getContext().getResources();
        Configuration configuration = resources.getConfiguration();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        if (lan.equals("english")) {
            resources.getConfiguration().locale = Locale.ENGLISH;
            resources.updateConfiguration(configuration, displayMetrics);
        } else if (lan.equals("chinese")) {
            resources.getConfiguration().locale = Locale.CHINA;
            resources.updateConfiguration(configuration, displayMetrics);
        }

    }

    /**
     * True on API level 21 and above.
     */
    public static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }


    /**
     * Sends an explicit broadcast to WTWidgetReceiver with the refresh action, passing the fixed
     * widget id 5 as EXTRA_APPWIDGET_ID.
     */
    public static void refreshAppWidget(Context context) {
        Intent refreshWidgetIntent = new Intent(context, WTWidgetReceiver.class);
        refreshWidgetIntent.setAction("com.elnonia.widget.action_refresh");
        refreshWidgetIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 5);
        context.sendBroadcast(refreshWidgetIntent);
    }


    /**
     * A back press only exits when it follows an earlier one within 1.5 seconds. The first press
     * shows the exitapp toast directly, without the mToast gate, and arms the flag. A second press
     * in time finishes the activity with no enter animation and the app_exit exit animation.
     */
    public static void backKeyAction(final Activity context) {
        if (!isexitapp) {
            isexitapp = true;
            Timer t = new Timer();
            TimerTask tt = new TimerTask() {
                @Override
                public void run() {
                    isexitapp = false;
                }

            };
            Toast.makeText(context, R.string.exitapp, Toast.LENGTH_SHORT).show();
            t.schedule(tt, 1500);
        } else {
            context.finish();
            context.overridePendingTransition(0, R.anim.app_exit);
        }
    }


    // group F: the older add-task screen's fetch of a project's lists
    /**
     * Fetches the project's task lists into the cache, then sends the handler a message whose obj
     * is the result code: HbResultCode.OK, or the error.
     */
    public static void getTasksFromNet(final android.os.Handler handler, String projectId) {
        // Both callbacks post a message with what 0 to the handler, so the result reaches the
        // handler's looper thread. onFailure returns the base class's result, which keeps its
        // default failure handling.
        com.solrevia.core.task.ListManager.getInstance().getListsByProjectId(projectId,
                new com.solrevia.core.api.WebApiWithObjectsResponse() {
                    @Override
                    public void onSuccess(Object[] lists) {
                        handler.obtainMessage(0, HbResultCode.OK).sendToTarget();
                    }

                    @Override
                    public boolean onFailure(String errorCode) {
                        handler.obtainMessage(0, errorCode).sendToTarget();
                        return super.onFailure(errorCode);
                    }
                });
    }
}
