package com.talnolio.javarebel.licensing.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

  public static String dateToString(Date date) {
    return dateToString(date, "yyyy-MM-dd");
  }

  public static String dateToString(Date date, String pattern) {
    // Each call builds a new formatter, because SimpleDateFormat is not thread-safe. A null date
    // gives null.
    return date == null ? null : new SimpleDateFormat(pattern).format(date);
  }
}
