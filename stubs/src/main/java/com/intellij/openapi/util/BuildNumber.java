// Stand-in for the host platform (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package com.intellij.openapi.util;

public class BuildNumber {

  private final String productCode;
  private final int baselineVersion;
  private final int buildNumber;

  public BuildNumber(String productCode, int baselineVersion, int buildNumber) {
    this.productCode = productCode;
    this.baselineVersion = baselineVersion;
    this.buildNumber = buildNumber;
  }

  public String asString() {
    return productCode + "-" + baselineVersion + "." + buildNumber;
  }
}
