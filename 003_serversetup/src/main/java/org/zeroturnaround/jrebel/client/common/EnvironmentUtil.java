package org.zeroturnaround.jrebel.client.common;

import java.util.Locale;

/**
 * The operating system this JVM runs on, from the os.name property.
 */
public final class EnvironmentUtil {

  private EnvironmentUtil() {
  }

  private static String osName() {
    // Lowercased in English so other locales can't change the letters. Without os.name, every
    // check is false.
    return System.getProperty("os.name", "").toLowerCase(Locale.ENGLISH);
  }

  public static boolean isWindows() {
    return osName().startsWith("windows");
  }

  public static boolean isLinux() {
    return osName().startsWith("linux");
  }

  public static boolean isMac() {
    return osName().startsWith("mac");
  }
}
