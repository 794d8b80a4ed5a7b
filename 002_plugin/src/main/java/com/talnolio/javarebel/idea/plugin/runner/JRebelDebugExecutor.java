package com.talnolio.javarebel.idea.plugin.runner;

import com.intellij.execution.executors.DefaultDebugExecutor;

/**
 * Debug with the agent: the Debug executor under the id the debug runner answers to.
 */
public class JRebelDebugExecutor extends DefaultDebugExecutor {

  public static final String EXECUTOR_ID = "JRebel Debug";

  @Override
  public String getId() {
    // Overriding the id keeps this executor apart from the plain Debug executor it extends.
    return EXECUTOR_ID;
  }

  @Override
  public String getActionName() {
    return "Debug with JRebel";
  }
}
