/*
 * Static helpers that turn epoch-millisecond timestamps into display strings, compute day, week,
 * month and year boundary instants, and style TextViews by how close a due time is. Four
 * boundaries, end of last year, end of the day before yesterday, end of yesterday and end of
 * today, split a timestamp into bands, and the passedTime variants pick a format per band. Each
 * boundary is recomputed from the current clock on every call, using the default time zone.
 * Weekday and month names come from string resources reached through HbApplication.getContext().
 * The overloads that take a Calendar change the caller's Calendar in place.
 */
package com.elnonia.core.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnonia.R;
import com.elnonia.core.base.Constants;
import com.elnonia.core.base.HbApplication;
import com.elnonia.core.view.WtTimePicker;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Holds no fields, so calls share no state; only the resource lookups depend on the application
 * context being available.
 */
public class DateUtil {
    /**
     * Passes isExactTime as false, so only the date and weekday are written and picker_time is
     * never read.
     */
    public static void updateDilogtText(TextView tv_date, DatePicker picker_date, WtTimePicker picker_time) {
        updateDilogtText(tv_date, picker_date, picker_time, false);
    }

    /**
     * DatePicker months are zero-based, hence the +1, so month index 0 is shown as 1月. The weekday
     * comes from a Calendar set to the picker's date.
     */
    public static void updateDilogtText(TextView tv_date, DatePicker picker_date, WtTimePicker picker_time, boolean isExactTime) {

        // Only year, month and day are set; the time of day stays at now, which does not affect
        // DAY_OF_WEEK.
        Calendar select = Calendar.getInstance();
        select.set(picker_date.getYear(), picker_date.getMonth(),
                picker_date.getDayOfMonth());

        StringBuilder sb = new StringBuilder();
        sb.append((picker_date.getYear())).append("年").append(picker_date.getMonth() + 1).append("月")
                .append(picker_date.getDayOfMonth()).append("日").append(" ")
                .append(DateUtil.getWeek(select.get(Calendar.DAY_OF_WEEK))).append(" ");

        // Each part is zero-padded to two digits, so hour 9 and an interval value of 5 give
        // "09:05"; the text already ends with a space after the weekday.
        if (isExactTime) {
            sb.append(String.format("%02d", picker_time.getCurrentHour())).append(":").append(String.format("%02d", picker_time.getIntervalM()));
        }

        tv_date.setText(sb);
    }

    /**
     * The caller's prefix is kept as it is and zero-padded hour:minute is appended; a null str
     * makes the StringBuilder constructor throw NullPointerException.
     */
    public static void updateDilogtText(TextView tv_date, WtTimePicker picker_time, String str) {
        StringBuilder sb = new StringBuilder(str);

        sb.append(String.format("%02d", picker_time.getCurrentHour())).append(":").append(String.format("%02d", picker_time.getIntervalM()));
        tv_date.setText(sb);
    }

    /**
     * 把目标日期转换成X多久以后的格式
     *
     * @param remindTime 提醒的时间
     * @return 格式：X分钟后  X小时后  X天后  X月后  X年后
     */
    public static String afterTime(long remindTime) {
        String format;
        // A past remindTime makes period negative, which gives zero or fewer minutes and always
        // lands in the minutes branch.
        long period = remindTime - System.currentTimeMillis();
        // Division truncates and the +1 rounds partial minutes up: 30 seconds ahead gives 0 + 1 =
        // 1 minute, and exactly one hour gives 61 minutes, shown as 1小时后.
        int minute = (int) ((period / 1000 / 60) + 1);
        if (minute < 60) {
            format = minute + "分钟后";
        } else {
            // Each unit is the previous one divided with truncation; a month counts as 30 days and
            // a year as 12 such months, so 400 days gives month 13 and then year 1.
            int hour = minute / 60;
            if (hour < 24) {
                format = hour + "小时后";
            } else {
                int day = hour / 24;
                if (day < 30) {
                    format = day + "天后";
                } else {
                    int month = day / 30;
                    if (month < 12) {
                        format = month + "月后";
                    } else {
                        int year = month / 12;
                        format = year + "年后";
                    }
                }

            }
        }

        return format;

    }

    /**
     * Compares the calendar dates in the default time zone, so 23:59 and 00:01 on the next day
     * differ while any two times on the same date match.
     */
    public static boolean isInSameDay(long date1, long date2) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        return f.format(new Date(date1)).equals(f.format(new Date(date2)));
    }

    /**
     * 时间格式转换为 月-日
     *
     * @param publicTime 发布的时间
     * @return 格式转换后的时间
     */
    public static String passedSimpleDayMonth(long publicTime) {
        // The year is dropped, so the same day in different years formats identically.
        SimpleDateFormat f = new SimpleDateFormat("MM-dd");
        return f.format(new Date(publicTime));
    }

    /**
     * Times up to the end of last year include the year; later times up to the end of the day
     * before yesterday show month-day; yesterday and today get a resource prefix before HH:mm;
     * today's last millisecond and anything after it fall to the final branch.
     */
    public static String passedTime2(long publicTime) {
        String result;
        // The boundaries come from separate Calendar.getInstance calls, each read against the
        // clock at that moment.
        long lastyear = getLastYearEnd();
        long last2Day = getLast2DayEnd();
        long lastDay = getLastDayEnd();
        long today = getTodayEnd();

        if (publicTime <= lastyear) {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            result = f.format(new Date(publicTime));

        } else if ((publicTime > lastyear && publicTime <= last2Day)) {
            SimpleDateFormat f = new SimpleDateFormat("MM-dd HH:mm");
            result = f.format(new Date(publicTime));
        } else if ((publicTime > last2Day && publicTime <= lastDay)) { // 昨天
            SimpleDateFormat f = new SimpleDateFormat("HH:mm");
            result = HbApplication.getContext().getResources().getString(R.string.task_end_yesterday) + " " + f.format(new Date(publicTime));
        } else if (publicTime > lastDay && publicTime < today) {
            SimpleDateFormat f = new SimpleDateFormat("HH:mm");
            result = HbApplication
                    .getContext()
                    .getResources()
                    .getString(R.string.task_end_today)
                    + " "
                    + f.format(new Date(publicTime));
        } else {
            // Future times show month-day and time with no prefix and no year.
            SimpleDateFormat f = new SimpleDateFormat("MM-dd HH:mm");
            result = f.format(new Date(publicTime));
        }

        return result;
    }

    public static String parseTimeWithWeekDayForEvent(Activity context, long time) {
        String dateString = "";
        // Zero means no time is set and yields an empty string.
        if (time == 0) {
            dateString = "";
        } else {
            Calendar calendar = Calendar.getInstance();
            Date date = new Date(time);
            calendar.setTime(date);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
            String hourAndMinute = simpleDateFormat.format(date);
            // The arguments fill pattern indexes 0 to 4 as day, 1-based month, year, weekday name
            // and HH:mm; the year goes through String.valueOf so MessageFormat does not apply
            // number grouping to it.
            dateString = MessageFormat.format(
                    context.getResources().getString(R.string.event_date_string),
                    calendar.get(Calendar.DATE),
                    calendar.get(Calendar.MONTH) + 1,
                    String.valueOf(calendar.get(Calendar.YEAR)), getWeek(calendar.get(Calendar.DAY_OF_WEEK)), hourAndMinute);
        }
        return dateString;
    }

    public static String parseTimeYearMonthDayDashboard(long time) {
        // The pattern is read from a string resource, so the output layout can differ per resource
        // configuration.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                HbApplication.getContext().getString(R.string.dashboard_date_string), Locale.getDefault());
        return simpleDateFormat.format(new Date(time));
    }

    public static String exactDate(long time) {
        String result = "";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        result = simpleDateFormat.format(new Date(time));
        return result;
    }

    public static String exactDate_00(long time) {
        String result = "";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        result = simpleDateFormat.format(new Date(time));
        // Only an exact midnight is stripped, leaving the date and a trailing space.
        if (result.endsWith("00:00")) {
            result = result.replace("00:00", "");
        }
        return result;
    }

    /**
     * Like passedTime2, except that a time of 00:00 or 23:59 counts as date-only and its time is
     * left out. There is no branch for times up to the end of last year, so they reach the final
     * else and show month-day without the year.
     */
    public static String passedTime_short_exact(long publicTime) {
        String result;
        long lastyear = getLastYearEnd();
        long last2Day = getLast2DayEnd();
        long lastDay = getLastDayEnd();
        long today = getTodayEnd();

        if ((publicTime > lastyear && publicTime <= last2Day)) {
            SimpleDateFormat f = new SimpleDateFormat("MM-dd HH:mm");
            result = f.format(new Date(publicTime));
            // 00:00 and 23:59 are treated as markers for a due date with no time, so only
            // month-day is shown.
            if (result.endsWith("00:00") || result.endsWith("23:59")) {
                result = new SimpleDateFormat("MM-dd").format(new Date(publicTime));
            } else {
                result = f.format(new Date(publicTime));
            }
        } else if ((publicTime > last2Day && publicTime <= lastDay)) { // 昨天
            SimpleDateFormat f = new SimpleDateFormat("HH:mm");
            result = f.format(new Date(publicTime));
            // At 00:00 or 23:59 only the yesterday label is returned, with no time.
            if (result.endsWith("00:00") || result.endsWith("23:59")) {
                result = HbApplication
                        .getContext()
                        .getResources()
                        .getString(R.string.task_end_yesterday);
            } else {
                result = HbApplication
                        .getContext()
                        .getResources()
                        .getString(R.string.task_end_yesterday) + " " + f.format(new Date(publicTime));
            }

        } else if (publicTime > lastDay && publicTime < today) {//今天
            SimpleDateFormat f = new SimpleDateFormat("HH:mm");
            result = f.format(new Date(publicTime));

            // Same rule as above for today: the label alone when the time is 00:00 or 23:59.
            if (result.endsWith("00:00") || result.endsWith("23:59")) {
                result = HbApplication
                        .getContext()
                        .getResources()
                        .getString(R.string.task_end_today);
            } else {
                result = HbApplication
                        .getContext()
                        .getResources()
                        .getString(R.string.task_end_today)
                        + " "
                        + f.format(new Date(publicTime));
            }

        } else {
            SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
            // SimpleDateFormat.format(Object) accepts the long as a Number of epoch milliseconds,
            // so no Date wrapper is needed here.
            result = format.format(publicTime);
            // Removing the time leaves month-day plus a trailing space, for example "03-05 00:00"
            // becomes "03-05 "; "23:59" has no regex metacharacters, so replaceAll behaves like
            // replace.
            if (result.endsWith("00:00")) {
                result = result.replace("00:00", "");
            } else if (result.endsWith("23:59")) {
                result = result.replaceAll("23:59", "");
            }
        }

        return result;
    }

    /**
     * No today boundary is computed, so anything after yesterday, future times included, returns
     * "今天 ". The labels are literals with a trailing space rather than resources.
     */
    public static String passedTime_short_(long publicTime) {
        String result;
        long lastyear = getLastYearEnd();
        long last2Day = getLast2DayEnd();
        long lastDay = getLastDayEnd();

        if (publicTime <= lastyear) {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
            result = f.format(new Date(publicTime));

        } else if ((publicTime > lastyear && publicTime <= last2Day)) {
            SimpleDateFormat f = new SimpleDateFormat("MM-dd");
            result = f.format(new Date(publicTime));
        } else if ((publicTime > last2Day && publicTime <= lastDay)) { // 昨天
            result = "昨天 ";
        } else {
            result = "今天 ";
        }

        return result;
    }

    /**
     * 格式：2月16日 17:26、昨天 17:26、今天 17:26，往年的时间带年份
     *
     * @param publicTime 发布的时间
     * @return 格式转换后的时间
     */
    public static String passedTime_chinese(long publicTime) {
        String result;
        long lastyear = getLastYearEnd();
        long last2Day = getLast2DayEnd();
        long lastDay = getLastDayEnd();


        // The year is shown only for times up to the end of last year; M is not zero-padded while
        // dd is.
        if (publicTime <= lastyear) {
            SimpleDateFormat f = new SimpleDateFormat("yyyy年M月dd日 HH:mm");
            result = f.format(new Date(publicTime));

        } else if ((publicTime > lastyear && publicTime <= last2Day)) {
            SimpleDateFormat f = new SimpleDateFormat("M月dd日 HH:mm");
            result = f.format(new Date(publicTime));
        } else if ((publicTime > last2Day && publicTime <= lastDay)) { // 昨天
            SimpleDateFormat f = new SimpleDateFormat("HH:mm");
            result = "昨天 " + f.format(new Date(publicTime));
        } else {
            // As in passedTime_short_, future times also fall here and are labelled today.
            SimpleDateFormat f = new SimpleDateFormat("HH:mm");
            result = "今天 " + f.format(new Date(publicTime));
        }

        return result;
    }

    /**
     * 格式：2月16日 加星期
     *
     * @param publicTime 发布的时间
     * @return 格式转换后的时间
     */
    public static String getDate_widget(long publicTime) {
        SimpleDateFormat f = new SimpleDateFormat("M月dd日");
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(publicTime);
        // The weekday name is appended directly to the date with no separator.
        return f.format(new Date(publicTime)) + getWeek_(cal.get(Calendar.DAY_OF_WEEK));
    }

    // 获取昨天的最后一毫秒
    public static long getLastDayEnd() {
        // Midnight today minus one millisecond, so any time less than or equal to this value is
        // yesterday or earlier.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis() - 1;
    }

    // 获取前天的最后一毫秒
    public static long getLast2DayEnd() {
        Calendar calendar = Calendar.getInstance();
        // Stepping back a day before clearing the time makes the midnight yesterday's;
        // Calendar.add rolls across month and year edges.
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis() - 1;
    }

    // 获取今天的最后一毫秒
    public static long getTodayEnd() {
        // Adds a fixed 86,400,000 ms (24 × 3600 × 1000) to yesterday's last millisecond rather
        // than using calendar arithmetic.
        return getLastDayEnd() + 86400000;
    }

    // 获取明天的最后一毫秒
    public static long getNextDayEnd() {
        return getTodayEnd() + 86400000;
    }

    // 获取 本周日
    public static long getWeekEnd() {

        // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so 8 - day counts the days left until
        // Sunday: Monday (2) gives 6 and Saturday (7) gives 1, which treats Sunday as the end of
        // the week.
        int day_of_week = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        int add = 0;
        if (day_of_week == 1) { // 今天是星期日
            add = 0;
        } else {
            add = 8 - day_of_week;
        }
        return getTodayEnd() + add * 24 * 3600000;
    }

    // 获取 下周日
    public static long getNextWeekEnd() {
        // 604,800,000 ms is 7 × 86,400,000, one fixed week after this Sunday's end.
        return getWeekEnd() + 604800000;
    }

    // 获取月底
    public static long getMonthEnd() {
        Calendar c = Calendar.getInstance();
        // Moving to day 1 before adding a month keeps add from clamping: on the 31st, adding a
        // month directly would land on a shorter month's last day. The time of day stays at now,
        // unlike getMonthEnd(Calendar).
        c.set(Calendar.DAY_OF_MONTH,
                1);
        c.add(Calendar.MONTH, 1);
        c.add(Calendar.DAY_OF_MONTH, -1);

        return c.getTimeInMillis();
    }

    // 获取下月底
    public static long getNextMonthEnd() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH,
                1);
        // Two months ahead minus one day gives the last day of next month, still at the current
        // time of day.
        c.add(Calendar.MONTH, 2);
        c.add(Calendar.DAY_OF_MONTH, -1);

        return c.getTimeInMillis();
    }

    //获取calendar中的天 的最后一秒
    public static long getDayEnd(Calendar calendar) {
        // This changes the caller's Calendar; milliseconds keep whatever value the Calendar
        // already held.
        calendar.set(calendar.HOUR_OF_DAY, 23);
        calendar.set(calendar.MINUTE, 59);
        calendar.set(calendar.SECOND, 59);
        return calendar.getTimeInMillis();
    }

    //    获取calendar中的天 的最初一秒
    public static long getDayStart(Calendar calendar) {
        // This changes the caller's Calendar so that it points at that day's midnight.
        calendar.set(calendar.HOUR_OF_DAY, 0);
        calendar.set(calendar.MINUTE, 0);
        calendar.set(calendar.SECOND, 0);
        calendar.set(calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    //获取calendar中的月 的最后一秒
    public static long getMonthEnd(Calendar cal) {
        // The month is added before day 1 is set. For example, the 31st of a month moves to the
        // next month (clamped), then to its 1st, then back one day to the 31st. The caller's
        // Calendar is left at that last day, 23:59:59.
        cal.add(Calendar.MONTH, 1);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.add(Calendar.DAY_OF_MONTH, -1);
        cal.set(cal.HOUR_OF_DAY, 23);
        cal.set(cal.MINUTE, 59);
        cal.set(cal.SECOND, 59);
        return cal.getTimeInMillis();
    }

    /**
     * This changes the caller's Calendar so that it points at midnight on the 1st of its month.
     */
    public static long getMonthStart(Calendar cal) {
        cal.set(cal.DAY_OF_MONTH, 1);
        cal.set(cal.HOUR_OF_DAY, 0);
        cal.set(cal.MINUTE, 0);
        cal.set(cal.SECOND, 0);
        cal.set(cal.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    // 获取calendar中的月 的天数
    public static int getMonthDayCount(Calendar cal) {
        // getMonthEnd moves cal to the last day of its month, so the caller's Calendar is changed
        // by this call; a 30-day month returns 30.
        long lastSecond = getMonthEnd(cal);
        Calendar pc = Calendar.getInstance();
        pc.setTimeInMillis(lastSecond);
        return pc.get(Calendar.DAY_OF_MONTH);
    }

    // 获取 去年年底
    public static long getLastYearEnd() {
        // Midnight on January 1 of the current year minus one millisecond is the last instant of
        // the previous year.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.MONTH, 0);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis() - 1;
    }

    // 获取星期 long
    public static String getWeek(long time) {
        // A value typed int always resolves to getWeek(int) instead, so timestamps must be passed
        // as long to reach this overload.
        Calendar c = Calendar.getInstance();
        c.setTime(new Date(time));
        return getWeek(c.get(Calendar.DAY_OF_WEEK));
    }

    public static String getWeek(int day) {
        Resources r = HbApplication.getContext().getResources();
        String str_week = "";
        // Any value outside Calendar.SUNDAY to Calendar.SATURDAY (1 to 7) matches no case and
        // returns "".
        switch (day) {
            case Calendar.SUNDAY:
                str_week = r.getString(R.string.cal_sunday);
                break;
            case Calendar.MONDAY:
                str_week = r.getString(R.string.cal_monday);
                break;
            case Calendar.TUESDAY:
                str_week = r.getString(R.string.cal_tuesday);
                break;
            case Calendar.WEDNESDAY:
                str_week = r.getString(R.string.cal_wednesday);
                break;
            case Calendar.THURSDAY:
                str_week = r.getString(R.string.cal_thursday);
                break;
            case Calendar.FRIDAY:
                str_week = r.getString(R.string.cal_friday);
                break;
            case Calendar.SATURDAY:
                str_week = r.getString(R.string.cal_saturday);
                break;
        }
        return str_week;
    }

    public static String getWeek_(int day) {
        Resources r = HbApplication.getContext().getResources();
        String str_week = "";
        // Uses the same seven resource strings and the same "" fallback as getWeek(int).
        switch (day) {
            case Calendar.SUNDAY:
                str_week = r.getString(R.string.cal_sunday);
                break;
            case Calendar.MONDAY:
                str_week = r.getString(R.string.cal_monday);
                break;
            case Calendar.TUESDAY:
                str_week = r.getString(R.string.cal_tuesday);
                break;
            case Calendar.WEDNESDAY:
                str_week = r.getString(R.string.cal_wednesday);
                break;
            case Calendar.THURSDAY:
                str_week = r.getString(R.string.cal_thursday);
                break;
            case Calendar.FRIDAY:
                str_week = r.getString(R.string.cal_friday);
                break;
            case Calendar.SATURDAY:
                str_week = r.getString(R.string.cal_saturday);
                break;
        }
        return str_week;
    }

    public static String getMonth(int month) {
        Resources r = HbApplication.getContext().getResources();
        String str_week = "";
        // Expects zero-based Calendar month constants (JANUARY is 0), so 12 returns "" and a
        // 1-based month number gives the name of the following month.
        switch (month) {
            case Calendar.JANUARY:
                str_week = r.getString(R.string.jan_);
                break;
            case Calendar.FEBRUARY:
                str_week = r.getString(R.string.feb_);
                break;
            case Calendar.MARCH:
                str_week = r.getString(R.string.mar_);
                break;
            case Calendar.APRIL:
                str_week = r.getString(R.string.apr_);
                break;
            case Calendar.MAY:
                str_week = r.getString(R.string.may_);
                break;
            case Calendar.JUNE:
                str_week = r.getString(R.string.june_);
                break;
            case Calendar.JULY:
                str_week = r.getString(R.string.july_);
                break;
            case Calendar.AUGUST:
                str_week = r.getString(R.string.aug_);
                break;
            case Calendar.SEPTEMBER:
                str_week = r.getString(R.string.sept_);
                break;
            case Calendar.OCTOBER:
                str_week = r.getString(R.string.oct_);
                break;
            case Calendar.NOVEMBER:
                str_week = r.getString(R.string.nov_);
                break;
            case Calendar.DECEMBER:
                str_week = r.getString(R.string.dec_);
                break;
        }
        return str_week;
    }

    public static boolean isWeekend(long time) {
        Calendar c = Calendar.getInstance();
        // The weekday is taken in the default time zone, so the same instant can give a different
        // answer on devices in other zones.
        c.setTime(new Date(time));
        // 0 为星期日，6 为星期六
        int day = c.get(Calendar.DAY_OF_WEEK) - 1;
        return day == 6 || day == 0;
    }

    public static void showDueTimeOnTextViewWithImageView(long time, TextView text, ImageView imgDue, ViewGroup layout) {
//         由于下面的布局 分为两层  第一层 imageview 和 textview  第二层 为textview 背景色根据逾期 临期 灰色 三种状态改变
//         如果 没有时间 则 第一层隐藏 imageview 背景色为透明
//         有时间   则显示第一层 ，根据时间 改变第二层颜色
        if (time != 0) {
            // Anything up to yesterday's last millisecond is overdue; each comparison calls the
            // boundary method again.
            if (time <= DateUtil.getLastDayEnd()) { //逾期
                text.setTextColor(Constants.color_text_overdue);
                layout.setBackgroundResource(R.drawable.shape_dashboard_overdue);
                imgDue.setImageResource(R.drawable.badge_date_overdue);
            } else if ((time > DateUtil.getLastDayEnd() && time < DateUtil.getTodayEnd())) { //临期
                text.setTextColor(Constants.color_text_near);
                layout.setBackgroundResource(R.drawable.shape_dashboard_neardue);
                imgDue.setImageResource(R.drawable.badge_date_near);
            } else { // 其他
                text.setTextColor(Constants.color_text_default);
                // Resource id 0 removes the background.
                layout.setBackgroundResource(0);
                imgDue.setImageResource(R.drawable.badge_task_board_due);
            }
            // The layout is shown again here, since an earlier call with no time may have hidden
            // it.
            layout.setVisibility(View.VISIBLE);
            text.setText(passedTime_short_exact(time));
        } else {
            layout.setVisibility(View.GONE);
            // Clearing the text keeps an earlier due date from remaining once the time is zero.
            text.setText("");
        }

    }

    /**
     * Same three states as above, applied to a single view. When the time is zero it only hides
     * the view, so its previous text and colours stay.
     */
    public static void showDueTimeOnTextView(long time, TextView view) {
        if (time != 0) {
            if (time <= DateUtil.getLastDayEnd()) { //逾期
                view.setTextColor(Constants.color_text_overdue);
                view.setBackgroundResource(R.drawable.shape_dashboard_overdue);
            } else if ((time > DateUtil.getLastDayEnd() && time < DateUtil.getTodayEnd())) { //临期
                view.setTextColor(Constants.color_text_near);
                view.setBackgroundResource(R.drawable.shape_dashboard_neardue);
            } else { // 其他
                view.setTextColor(Constants.color_text_default);
                view.setBackgroundResource(0);
            }
            view.setVisibility(View.VISIBLE);
            view.setText(DateUtil.passedTime_short_exact(time));
        } else {
            view.setVisibility(View.GONE);
        }
    }
}
