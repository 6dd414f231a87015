package com.elnonia.core.base;

import android.app.Activity;

/**
 * The older screens' name for the list of open screens ({@link BaseActivity#activitis}).
 */
public class AppManager {

    /** Adds the screen to the open screens, once. */
    public static void register(Activity activity) {
        if (!BaseActivity.activitis.contains(activity)) {
            BaseActivity.activitis.add(activity);
        }
    }
}
