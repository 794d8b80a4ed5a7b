// Stand-in for the host platform (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package com.intellij.j2ee.webSphere.configuration;

public interface WebSphereVersion {

  boolean isUseIbmAlgorithm();
}
