// Stand-in for the host platform (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package com.intellij.execution.executors;

import com.intellij.execution.Executor;
import com.intellij.openapi.wm.ToolWindowId;

public class DefaultDebugExecutor extends Executor {

  public static final String EXECUTOR_ID = ToolWindowId.DEBUG;

  public String getId() {
    return EXECUTOR_ID;
  }

  public String getToolWindowId() {
    return ToolWindowId.DEBUG;
  }

  public String getActionName() {
    return "Debug";
  }
}
