// Stand-in for the host platform (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package com.intellij.openapi.projectRoots;

/** A JDK: its home folder and version. */
public interface Sdk {

  String getHomePath();

  String getVersionString();
}
