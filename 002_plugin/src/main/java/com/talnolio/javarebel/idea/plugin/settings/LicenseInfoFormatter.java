package com.talnolio.javarebel.idea.plugin.settings;

import org.zeroturnaround.javarebel.Licensing;

/**
 * Names of the licence types the agent's licensing reports.
 */
public class LicenseInfoFormatter {

  public static String translateLicenseType(int type) {
    String[] names = Licensing.SDKLicenseInfo.LICENSES;
    // A type outside the table reads as, e.g., "Unknown (-1)" instead of failing.
    return type >= 0 && type < names.length ? names[type] : "Unknown (" + type + ")";
  }
}
