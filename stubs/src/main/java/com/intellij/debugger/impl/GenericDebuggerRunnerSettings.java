// Stand-in for the host platform (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package com.intellij.debugger.impl;

import com.intellij.execution.configurations.RunnerSettings;

/** The debug runner's settings: the debug port. */
public class GenericDebuggerRunnerSettings implements RunnerSettings {

  public String DEBUG_PORT = "";
}
