// Stand-in for the host platform (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package com.intellij.javaee.oss.server;

import com.intellij.javaee.run.configuration.ServerModel;

/** The server part of an open-source server's run configuration (JBoss, Geronimo, ...). */
public abstract class JavaeeServerModel implements ServerModel {

  public abstract String getHome();
}
