/*
 * Returns today's date moved back one day and forward one year, formatted as yyyy-MM-dd in the
 * device's default time zone and locale.
 */
package com.braletra.smacx.app.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {
  public static String getExpDate() {

    Calendar cal = Calendar.getInstance();
    Date currentLocalTime = cal.getTime();
    cal.add(Calendar.DAY_OF_YEAR, -1);
    cal.add(Calendar.YEAR, 1);
    Date date = cal.getTime();
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    return sdf.format(date);
  }
}
