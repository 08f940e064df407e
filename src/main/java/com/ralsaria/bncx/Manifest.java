/*
 * Holds the name of the app's custom push-message permission as a constant string.
 */
package com.ralsaria.bncx;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE ="com.ralsaria.bncx.permission.JPUSH_MESSAGE";
  }
}
