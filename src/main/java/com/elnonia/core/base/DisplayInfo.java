package com.elnonia.core.base;

import android.content.res.Resources;

/**
 * The older screens' name for the screen size of {@link AttrAboutPhone}.
 */
public class DisplayInfo {
    public static int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
}
