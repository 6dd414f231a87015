package com.elnonia.core.base;

/**
 * Values of the older task screens: the position gap left after the last task of a list.
 */
public class Config {
    public static final int taskPosOffset = Constants.posAdd;
}
