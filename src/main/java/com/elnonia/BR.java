/*
 * Integer ids 0 to 2 for the names _all, model and project.
 */
package com.elnonia;

public class BR {
  public static final int _all = 0;

  public static final int model = 1;

  public static final int project = 2;
}
