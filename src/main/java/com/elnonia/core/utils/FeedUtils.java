package com.elnonia.core.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date labels of the older activity feed's section headers.
 */
public class FeedUtils {

    /** The day of a time in milliseconds, such as "2026-12-17". */
    public static String formatDateLabel(long createdAt) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(createdAt));
    }
}
