// Stand-in for the host platform (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package com.intellij.j2ee.webSphere.runDebug.configuration;

import com.intellij.javaee.run.configuration.ServerModel;

/** The server part of a WebSphere run configuration. */
public class WebSphereModel implements ServerModel {

  public String PROFILE_PATH;
  public String CELL_NAME;
  public String NODE_NAME;
  public String SERVER_NAME;
}
