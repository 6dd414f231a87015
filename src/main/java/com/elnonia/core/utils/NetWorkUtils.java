package com.elnonia.core.utils;

/**
 * Another spelling of {@link NetworkUtils} that some older screens use.
 */
public class NetWorkUtils extends NetworkUtils {
}
