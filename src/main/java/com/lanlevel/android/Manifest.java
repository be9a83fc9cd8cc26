/*
 * Holds the app's push-message permission name as a string constant.
 */
package com.lanlevel.android;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.lanlevel.permission.C2D_MESSAGE";
  }
}
