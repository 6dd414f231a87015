/*
 * Holds the app's own permission name as a string constant for code references.
 */
package com.elnonia;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.elnonia.permission.JPUSH_MESSAGE";
  }
}
