package com.talnolio.javarebel.util;

public class FilenameUtil {

  /**
   * Replaces every character that is not a letter, digit, '.', '-' or '_' with '_', so the result
   * is a safe file name on every file system.
   */
  public static String sanitize(String name) {
    // For example, "my app:1" becomes "my_app_1". A null name throws NullPointerException.
    return name.replaceAll("[^A-Za-z0-9._-]", "_");
  }

}
