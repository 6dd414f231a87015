package com.elnonia.core.base;

/**
 * The older screens' name for the screen size of {@link AttrAboutPhone}.
 */
public class DisplayInfo extends AttrAboutPhone {
}
