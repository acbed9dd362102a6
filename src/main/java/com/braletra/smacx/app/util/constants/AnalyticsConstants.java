/*
 * Holds a single public static string, INITIALISED, whose value is the lower-case word
 * initialised.
 */
package com.braletra.smacx.app.util.constants;

public class AnalyticsConstants {

  // app
  public static String INITIALISED = "initialised";
}
