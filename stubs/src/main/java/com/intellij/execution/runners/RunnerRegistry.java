// Stand-in for the host platform (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package com.intellij.execution.runners;

import com.intellij.execution.configurations.RunProfile;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The registered program runners, plug-ins' first. */
public class RunnerRegistry {

  private static final RunnerRegistry INSTANCE = new RunnerRegistry();

  private final List<ProgramRunner<?>> runners = new CopyOnWriteArrayList<ProgramRunner<?>>();

  public static RunnerRegistry getInstance() {
    return INSTANCE;
  }

  public void registerRunner(ProgramRunner<?> runner) {
    runners.add(runner);
  }

  /** The first runner that can run the profile with the executor; null when none can. */
  public ProgramRunner<?> getRunner(String executorId, RunProfile profile) {
    for (ProgramRunner<?> runner : runners) {
      if (runner.canRun(executorId, profile)) {
        return runner;
      }
    }
    return null;
  }
}
