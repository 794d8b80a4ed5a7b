package com.talnolio.javarebel.idea.plugin.runner;

import com.intellij.execution.executors.DefaultRunExecutor;

/**
 * Run with the agent: the Run executor under the id the run runner answers to.
 */
public class JRebelExecutor extends DefaultRunExecutor {

  /**
   * The id comes from JRebelRunnerCommon, so this executor and the run runner share one id.
   */
  public static final String EXECUTOR_ID = JRebelRunnerCommon.getRunnerId();

  @Override
  public String getId() {
    return EXECUTOR_ID;
  }

  @Override
  public String getActionName() {
    return "Run with JRebel";
  }
}
