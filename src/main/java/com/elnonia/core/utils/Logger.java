package com.elnonia.core.utils;

import android.util.Log;

/**
 * Thin wrapper around android.util.Log. A null message is logged as "null".
 */
public class Logger {

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    /**
     * Logs a raw server reply at debug level under "<tag>.response".
     */
    public static void http_response(String tag, String response) {
        Log.d(tag + ".response", String.valueOf(response));
    }
}
