/*
 * Holds the app's custom permission names, each prefixed with the package name, as string
 * constants under a nested permission class.
 */
package com.velbevel.bulbul;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.velbevel.bulbul.permission.C2D_MESSAGE";
    public static final String RECEIVE_ADM_MESSAGE = "com.velbevel.bulbul.permission.RECEIVE_ADM_MESSAGE";
    public static final String UA_DATA = "com.velbevel.bulbul.permission.UA_DATA";
  }
}
