// Stand-in for the host platform (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package com.intellij.j2ee.webSphere.configuration;

import com.intellij.javaee.appServerIntegrations.ApplicationServer;

public class WebSphereVersionUtil {

  /** The host has no WebSphere integration, so it recognises no version: null. */
  public static WebSphereVersion createVersion(ApplicationServer server) {
    return null;
  }
}
