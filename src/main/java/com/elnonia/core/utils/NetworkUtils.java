package com.elnonia.core.utils;

import android.app.Activity;
import android.content.Context;

/**
 * The older screens' names for the network checks of {@link NetUtils}.
 */
public class NetworkUtils extends NetUtils {

    /** True when the device has a connected network. */
    public static boolean isConnected() {
        return isNetworkAvailable();
    }

    /** Says whether data can be fetched now, telling the user when it cannot and showToast is set. */
    public static boolean isConnected(Context context, boolean showToast, boolean longToast) {
        return canGetNetData(context instanceof Activity ? (Activity) context : null, showToast, longToast);
    }

    /** Same as {@link #isConnected(Context, boolean, boolean)}. */
    public static boolean checkNetwork(Context context, boolean showToast, boolean longToast) {
        return isConnected(context, showToast, longToast);
    }
}
