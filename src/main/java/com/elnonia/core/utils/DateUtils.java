package com.elnonia.core.utils;

import java.util.Calendar;

/**
 * The older calendar's names for the day and month bounds and names of {@link DateUtil}; the
 * calendar passed in is left as it is.
 */
public class DateUtils {

    public static long dayStart(Calendar calendar) {
        return DateUtil.getDayStart((Calendar) calendar.clone());
    }

    public static long dayEnd(Calendar calendar) {
        return DateUtil.getDayEnd((Calendar) calendar.clone());
    }

    public static long monthStart(Calendar calendar) {
        return DateUtil.getMonthStart((Calendar) calendar.clone());
    }

    public static long monthEnd(Calendar calendar) {
        return DateUtil.getMonthEnd((Calendar) calendar.clone());
    }

    /** month: zero-based, as Calendar.MONTH. */
    public static String monthName(int month) {
        return DateUtil.getMonth(month);
    }

    /** day: Calendar.DAY_OF_WEEK. */
    public static String weekdayName(int day) {
        return DateUtil.getWeek(day);
    }
}
