package com.elnonia.core.base;

import android.content.res.Resources;

/**
 * The older screens' name for the screen size (as {@link AttrAboutPhone} keeps it): the display's
 * width in pixels, read once.
 */
public class Screen {
    public static int width = Resources.getSystem().getDisplayMetrics().widthPixels;
}
