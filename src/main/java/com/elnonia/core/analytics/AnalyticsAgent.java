/*
 * Static analytics entry points: one logs an event by id, one logs an event with string
 * parameters, and one reports an error event carrying a parameter and a throwable.
 */
package com.elnonia.core.analytics;

import java.util.Map;

/**
 * 统计代理类
 */
public class AnalyticsAgent {

    public static final String FLURRY_API_KEY = "YOUR_FLURRY_API_KEY";

    /**
     * 统计事件数据
     *
     * @param eventId 事件的 id
     */
    public static void onLogEvent(String eventId) {
    }

    public static void onLogEvent(String eventId, Map<String, String> params) {
    }

    public static void onCrashError(String eventId, String param, Throwable throwable) {
    }
}
