// Stand-in for the host platform (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package com.intellij.openapi.application;

import com.intellij.openapi.util.BuildNumber;

/**
 * Fixed, unlike IntelliJ's running build.
 */
public class ApplicationInfo {

  private static final ApplicationInfo INSTANCE = new ApplicationInfo();

  public static ApplicationInfo getInstance() {
    return INSTANCE;
  }

  public String getMajorVersion() {
    return "12";
  }

  public String getVersionName() {
    return "IDE host stand-in";
  }

  public BuildNumber getBuild() {
    return new BuildNumber("HOST", 12, 0);
  }
}
