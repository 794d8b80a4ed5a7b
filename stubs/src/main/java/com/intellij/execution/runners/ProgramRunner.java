// Stand-in for the host platform (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package com.intellij.execution.runners;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.ConfigurationPerRunnerSettings;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.execution.configurations.RuntimeConfigurationException;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.openapi.options.SettingsEditor;

/**
 * Starts run profiles for the executors it can run; the host picks the first registered runner
 * whose canRun accepts the executor and the profile.
 */
public interface ProgramRunner<Settings extends RunnerSettings> {

  interface Callback {
    void processStarted(RunContentDescriptor descriptor);
  }

  String getRunnerId();

  boolean canRun(String executorId, RunProfile profile);

  void checkConfiguration(RunnerSettings settings, ConfigurationPerRunnerSettings configurationPerRunnerSettings) throws RuntimeConfigurationException;

  SettingsEditor<Settings> getSettingsEditor(Executor executor, RunConfiguration configuration);

  void execute(ExecutionEnvironment env, Callback callback) throws ExecutionException;
}
