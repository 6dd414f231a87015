package com.elnonia.core.utils;

import android.content.Context;

import com.elnonia.core.base.HbApplication;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Keeps a record of unexpected failures of server requests, for later diagnosis.
 */
public class WtCrashHandler {
    private static final String TAG = "WtCrashHandler";

    /**
     * Name of the record file in the app's files folder. It is cut back to empty once it grows
     * past MAX_LOG_SIZE.
     */
    private static final String LOG_FILE_NAME = "request_errors.log";
    private static final long MAX_LOG_SIZE = 256 * 1024;

    /**
     * Logs the failure and appends it, with the time and the reply received so far, to the record
     * file.
     */
    public static synchronized void saveLoginErrorInfo(String response, Exception e) {
        Logger.error(TAG, "request failed: " + e + ", response: " + response);
        Context context = HbApplication.getContext();
        if (context == null) {
            return;
        }
        File file = new File(context.getFilesDir(), LOG_FILE_NAME);
        boolean append = !file.exists() || file.length() < MAX_LOG_SIZE;
        PrintWriter writer = null;
        try {
            writer = new PrintWriter(new FileWriter(file, append));
            writer.println("---- " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
            writer.println("response: " + response);
            if (e != null) {
                e.printStackTrace(writer);
            }
        } catch (IOException ioe) {
            Logger.error(TAG, "cannot write " + file + ": " + ioe);
        } finally {
            if (writer != null) {
                writer.close();
            }
        }
    }
}
