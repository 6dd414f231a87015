package com.elnonia.core.base;

/**
 * The older screens' name for {@link AttrAboutPhone}, the device's screen measures.
 */
public class ScreenInfo extends AttrAboutPhone {
}
