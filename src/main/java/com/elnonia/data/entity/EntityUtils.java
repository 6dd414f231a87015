package com.elnonia.data.entity;

import com.elnonia.core.utils.DateUtil;
import com.solrevia.core.calendar.Event;
import com.solrevia.core.calendar.EventManager;
import com.solrevia.core.notifier.Activity;
import com.solrevia.core.task.Task;
import com.solrevia.core.task.TaskManager;
import com.solrevia.core.user.Member;
import com.solrevia.core.user.User;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 列表实体工具: wraps core objects into list entities, and reads the cache for the calendar views.
 * Every returned list is a new one that the caller may change.
 */
public class EntityUtils {

    private static final String MONTH_KEY_FORMAT = "yyyy-MM";

    private EntityUtils() {
    }

    /**
     * Events in the cache that take place (wholly or in part) between start and end, in
     * milliseconds.
     */
    public static List<Eevent> fetchEventsFromCacheThroughTime(long start, long end) {
        return getEeventsByEvents(Arrays.asList(
                EventManager.getInstance().fetchEventsFromCacheThroughTime(start, end)));
    }

    /**
     * My tasks whose due time lies between start and end, both included. Tasks without a due time
     * (0) are never in range.
     */
    public static List<Etask> fetchMyTasksFromCacheThroughTime(long start, long end) {
        List<Etask> result = new ArrayList<Etask>();
        for (Task task : TaskManager.getInstance().fetchMyTasksFromCache()) {
            long due = task.getDue();
            if (due != 0 && due >= start && due <= end) {
                result.add(new Etask(task));
            }
        }
        return result;
    }

    /**
     * My tasks with a due time, grouped by the month of their due time. The keys come from
     * generateMonthKey; a month without tasks has no key.
     */
    public static Map<String, List<Task>> fetchTasksMonthByMonth() {
        Map<String, List<Task>> result = new HashMap<String, List<Task>>();
        for (Task task : TaskManager.getInstance().fetchMyTasksFromCache()) {
            if (task.getDue() == 0) {
                continue;
            }
            String key = generateMonthKey(task.getDue());
            List<Task> tasks = result.get(key);
            if (tasks == null) {
                tasks = new ArrayList<Task>();
                result.put(key, tasks);
            }
            tasks.add(task);
        }
        return result;
    }

    /**
     * My events that take place today, from the first to the last second of the day.
     */
    public static List<Event> fetchTodayMyEventsFromCache() {
        long start = DateUtil.getDayStart(Calendar.getInstance());
        long end = DateUtil.getDayEnd(Calendar.getInstance());
        return new ArrayList<Event>(Arrays.asList(
                EventManager.getInstance().fetchMyEventsFromCacheThroughTime(start, end)));
    }

    /**
     * Key of the month that time (milliseconds) falls in, in the default time zone, e.g.
     * "2016-03".
     */
    public static String generateMonthKey(long time) {
        return new SimpleDateFormat(MONTH_KEY_FORMAT, Locale.US).format(new Date(time));
    }

    public static List<Eactivity> getEactivitiesByActivities(Activity[] activities) {
        List<Eactivity> result = new ArrayList<Eactivity>();
        for (Activity activity : activities) {
            result.add(new Eactivity(activity));
        }
        return result;
    }

    public static List<Eevent> getEeventsByEvents(List<Event> events) {
        List<Eevent> result = new ArrayList<Eevent>();
        for (Event event : events) {
            result.add(new Eevent(event));
        }
        return result;
    }

    public static List<Emember> getEmembersByMembers(List<Member> members) {
        List<Emember> result = new ArrayList<Emember>();
        for (Member member : members) {
            result.add(new Emember(member));
        }
        return result;
    }

    public static List<Emember> getEmembersByMembersArr(Member[] members) {
        return getEmembersByMembers(Arrays.asList(members));
    }

    public static List<Etask> getEtasksByTasks(List<Task> tasks) {
        List<Etask> result = new ArrayList<Etask>();
        for (Task task : tasks) {
            result.add(new Etask(task));
        }
        return result;
    }

    public static List<Etask> getEtasksByTasks(Task[] tasks) {
        return getEtasksByTasks(Arrays.asList(tasks));
    }

    public static List<Euser> getEusersByUsersArr(User[] users) {
        List<Euser> result = new ArrayList<Euser>();
        for (User user : users) {
            result.add(new Euser(user));
        }
        return result;
    }
}
