// Stand-in for the host platform (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package com.intellij.execution.ui;

/** A started run: its console, its process and its name. */
public class RunContentDescriptor {

  private final ExecutionConsole console;
  private final Process process;
  private final String displayName;

  public RunContentDescriptor(ExecutionConsole console, Process process, String displayName) {
    this.console = console;
    this.process = process;
    this.displayName = displayName;
  }

  public ExecutionConsole getExecutionConsole() {
    return console;
  }

  public Process getProcess() {
    return process;
  }

  public String getDisplayName() {
    return displayName;
  }
}
