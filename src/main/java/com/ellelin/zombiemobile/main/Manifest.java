/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package com.ellelin.zombiemobile.main;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.pribeto.zombiesettlersv2.permission.C2D_MESSAGE";
}
}
