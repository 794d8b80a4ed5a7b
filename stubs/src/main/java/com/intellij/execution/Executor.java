// Stand-in for the host platform (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package com.intellij.execution;

/**
 * A way of starting a run configuration (Run, Debug, ...), known by its id.
 */
public abstract class Executor {

  public abstract String getId();

  public abstract String getToolWindowId();

  public abstract String getActionName();
}
