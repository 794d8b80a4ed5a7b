// Stand-in for the host platform (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package com.intellij.javaee.weblogic.runDebug.configuration;

import com.intellij.javaee.run.configuration.ServerModel;

/** The server part of a WebLogic run configuration. */
public class WeblogicModel implements ServerModel {

  public String DOMAIN_PATH;
}
