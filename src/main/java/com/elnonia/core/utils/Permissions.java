package com.elnonia.core.utils;

/**
 * The older combined detail screen's name for {@link ProjectPermissions}.
 */
public class Permissions extends ProjectPermissions {
}
