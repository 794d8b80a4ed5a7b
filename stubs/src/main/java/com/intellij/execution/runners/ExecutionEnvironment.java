// Stand-in for the host platform (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package com.intellij.execution.runners;

import com.intellij.execution.Executor;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.openapi.project.Project;

/** One start of a run profile with an executor. */
public class ExecutionEnvironment {

  private final Executor executor;
  private final RunProfile runProfile;
  private final Project project;

  public ExecutionEnvironment(Executor executor, RunProfile runProfile, Project project) {
    this.executor = executor;
    this.runProfile = runProfile;
    this.project = project;
  }

  public Executor getExecutor() {
    return executor;
  }

  public RunProfile getRunProfile() {
    return runProfile;
  }

  public Project getProject() {
    return project;
  }
}
