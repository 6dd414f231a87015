package com.elnonia.core.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.elnonia.R;
import com.elnonia.core.base.HbApplication;

/**
 * Network checks run before a request is sent.
 */
public class NetUtils {

    /**
     * True when the device has a connected network. False as well before the application has
     * started.
     */
    public static boolean isNetworkAvailable() {
        Context context = HbApplication.getContext();
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Says whether data can be fetched now. When it cannot and showToast is set, the user is told
     * there is no network; longToast keeps that message up longer (the sign-in screen, where the
     * user waits on the result). activity may be null; the application context is used then.
     */
    public static boolean canGetNetData(Activity activity, boolean showToast, boolean longToast) {
        boolean available = isNetworkAvailable();
        if (!available && showToast) {
            Context context = activity != null ? activity : HbApplication.getContext();
            if (context != null) {
                ProjectUtil.showToast(context, R.string.error_prompt_network,
                        longToast ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
            }
        }
        return available;
    }
}
