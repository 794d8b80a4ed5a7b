// Stand-in for the host platform (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package com.intellij.javaee.run.configuration;

import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.javaee.appServerIntegrations.ApplicationServer;

/** An application-server run configuration (Java EE support); the host has none. */
public interface CommonModel extends RunConfiguration {

  ApplicationServer getApplicationServer();

  ServerModel getServerModel();
}
