// Stand-in for the host platform (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package com.intellij.javaee.appServerIntegrations;

/** An application server installation registered in the IDE. */
public interface ApplicationServer {
}
