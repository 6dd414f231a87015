package com.elnonia.core.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

/**
 * Screen measures of the device, kept in static fields for layout code. They are loaded from
 * preferences at start (WtSharedPreferences.getAttr) and refreshed by initScreen and saveAttr.
 */
public class AttrAboutPhone {
    public static int screenWidth;
    public static int screenHeight;
    public static float screenDensity;
    public static int statusBarHeight;

    /**
     * Fills width, height and density from the display metrics of the context. The status bar
     * height is only changed when the system dimension can be read.
     */
    public static void initScreen(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        screenDensity = metrics.density;
        int barHeight = readStatusBarHeight(context);
        if (barHeight > 0) {
            statusBarHeight = barHeight;
        }
    }

    /**
     * Measures the screen and stores the values through WtSharedPreferences.setAttr. The status
     * bar height is taken from the window's visible frame when the window is laid out, otherwise
     * from the system dimension.
     */
    public static void saveAttr(Activity activity) {
        initScreen(activity);
        if (activity.getWindow() != null) {
            Rect frame = new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
            if (frame.top > 0) {
                statusBarHeight = frame.top;
            }
        }
        WtSharedPreferences.setAttr(activity, screenHeight, screenWidth, screenDensity, statusBarHeight);
    }

    /**
     * The device id sent with every request. It is the IMEI where the system still hands it out,
     * otherwise the ANDROID_ID, and "deviceID" when neither is available.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIMEI(Context context) {
        String id = null;
        try {
            TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephony != null) {
                id = telephony.getDeviceId();
            }
        } catch (RuntimeException e) {
            // Newer systems refuse the IMEI to ordinary apps; the ANDROID_ID is used instead.
            id = null;
        }
        if (TextUtils.isEmpty(id)) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        if (TextUtils.isEmpty(id)) {
            id = "deviceID";
        }
        return id;
    }

    private static int readStatusBarHeight(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }
}
