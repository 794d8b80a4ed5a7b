package com.talnolio.javarebel.idea.plugin.runner;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.ConfigurationPerRunnerSettings;
import com.intellij.execution.configurations.JavaParameters;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.execution.configurations.RuntimeConfigurationException;
import com.intellij.execution.impl.DefaultJavaProgramRunner;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.openapi.project.Project;

/**
 * Runs a configuration with the agent for the JRebel executor, through JRebelRunnerCommon.
 */
public class JRebelRunner extends DefaultJavaProgramRunner {

  @Override
  public String getRunnerId() {
    return JRebelRunnerCommon.getRunnerId();
  }

  @Override
  public boolean canRun(String executorId, RunProfile profile) {
    return JRebelRunnerCommon.canRun(executorId, profile);
  }

  @Override
  public void checkConfiguration(RunnerSettings settings, ConfigurationPerRunnerSettings configurationPerRunnerSettings) throws RuntimeConfigurationException {
    JRebelRunnerCommon.checkConfiguration(settings, configurationPerRunnerSettings);
  }

  @Override
  public void execute(ExecutionEnvironment env, Callback callback) throws ExecutionException {
    // The launch goes ahead only when the common check returns true.
    if (JRebelRunnerCommon.execute(env, callback)) {
      super.execute(env, callback);
    }
  }

  @Override
  public void patch(JavaParameters javaParameters, RunnerSettings settings, RunProfile runProfile, boolean beforeExecution) throws ExecutionException {
    // The default patching runs first, so the agent's changes are applied on top of its
    // parameters.
    super.patch(javaParameters, settings, runProfile, beforeExecution);
    JRebelRunnerCommon.patch(javaParameters, runProfile);
  }

  @Override
  protected RunContentDescriptor doExecute(Project project, Executor executor, RunProfileState state, RunContentDescriptor contentToReuse, ExecutionEnvironment env) throws ExecutionException {
    // The run profile is prepared before the process starts.
    JRebelRunnerCommon.preDoExecute(env.getRunProfile());
    RunContentDescriptor descriptor = super.doExecute(project, executor, state, contentToReuse, env);
    // This gets the started run's descriptor along with the environment.
    JRebelRunnerCommon.doExecute(descriptor, project, env);
    return descriptor;
  }
}
