package com.elnonia.core.base;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The older screens' name for the app's settings file, {@link WtSharedPreferences}.
 */
public class PreferenceUtils {

    public static SharedPreferences getSharedPreferences(Context context) {
        return WtSharedPreferences.getSharedPreferences(context);
    }
}
