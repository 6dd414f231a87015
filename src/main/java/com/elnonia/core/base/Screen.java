package com.elnonia.core.base;

/**
 * The older screens' name for the screen size that {@link AttrAboutPhone} keeps: the display's
 * width in pixels, read once.
 */
public class Screen {
    public static int width = AttrAboutPhone.screenWidth;
}
