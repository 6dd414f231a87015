package com.elnonia.core.base;

import android.content.res.Resources;

/**
 * The older screens' name for the screen size of {@link AttrAboutPhone}: width in pixels.
 */
public class Screen {
    public static int width = Resources.getSystem().getDisplayMetrics().widthPixels;
}
