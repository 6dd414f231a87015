package com.elnonia.core.utils;

import java.util.Calendar;

/**
 * The older screens' names for the day and week bounds of {@link DateUtil}.
 */
public class TimeUtils extends DateUtil {

    /** The start of today (midnight, local time) in milliseconds. */
    public static long getTodayStart() {
        return getDayStart(Calendar.getInstance());
    }
}
