// Stand-in for the host platform (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package com.intellij.javaee.run.configuration;

/** The server part of an application-server run configuration. */
public interface ServerModel {
}
