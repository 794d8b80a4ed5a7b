// Stand-in for the host platform (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package com.intellij.execution.runners;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.ConfigurationPerRunnerSettings;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.execution.configurations.RuntimeConfigurationException;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;

/** A runner that gets the profile's state and starts it in doExecute. */
public abstract class GenericProgramRunner<Settings extends RunnerSettings> implements ProgramRunner<Settings> {

  public void checkConfiguration(RunnerSettings settings, ConfigurationPerRunnerSettings configurationPerRunnerSettings) throws RuntimeConfigurationException {
  }

  public SettingsEditor<Settings> getSettingsEditor(Executor executor, RunConfiguration configuration) {
    return null;
  }

  public void execute(ExecutionEnvironment env, Callback callback) throws ExecutionException {
    RunProfileState state = env.getRunProfile().getState(env.getExecutor(), env);
    // contentToReuse is always null here, so no earlier run tab is reused as it is in IntelliJ.
    RunContentDescriptor descriptor = doExecute(env.getProject(), env.getExecutor(), state, null, env);
    if (callback != null) {
      callback.processStarted(descriptor);
    }
  }

  protected abstract RunContentDescriptor doExecute(Project project, Executor executor, RunProfileState state, RunContentDescriptor contentToReuse, ExecutionEnvironment env) throws ExecutionException;
}
