package com.talnolio.serversetup.investigator.dsl;

import org.zeroturnaround.jrebel.client.common.EnvironmentUtil;

public enum OperatingSystem {
  LINUX, WINDOWS, MAC_OS, UNKNOWN;

  /**
   * The system this JVM runs on.
   */
  public static OperatingSystem current() {
    // Checked in this order and the first match wins. Anything else is UNKNOWN.
    if (EnvironmentUtil.isLinux()) {
      return LINUX;
    } else if (EnvironmentUtil.isWindows()) {
      return WINDOWS;
    } else if (EnvironmentUtil.isMac()) {
      return MAC_OS;
    }
    return UNKNOWN;
  }
}
