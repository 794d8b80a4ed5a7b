package com.talnolio.javarebel.idea.plugin.runner;

import com.intellij.debugger.impl.GenericDebuggerRunner;
import com.intellij.debugger.impl.GenericDebuggerRunnerSettings;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.ConfigurationPerRunnerSettings;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;

/**
 * Debugs a configuration with the agent for the JRebel Debug executor, through
 * JRebelDebugRunnerCommon.
 */
public class JRebelDebugRunner extends GenericDebuggerRunner {

  @Override
  public String getRunnerId() {
    // The id is built by JRebelDebugRunnerCommon from the inherited debugger runner's id.
    return JRebelDebugRunnerCommon.getRunnerId(super.getRunnerId());
  }

  @Override
  public boolean canRun(String executorId, RunProfile profile) {
    // The inherited id is passed as well, so the check can tell this runner from the plain one.
    return JRebelDebugRunnerCommon.canRun(executorId, super.getRunnerId(), profile);
  }

  @Override
  public void checkConfiguration(RunnerSettings settings, ConfigurationPerRunnerSettings configurationPerRunnerSettings) {
    JRebelDebugRunnerCommon.checkConfiguration(settings, configurationPerRunnerSettings);
  }

  @Override
  public SettingsEditor<GenericDebuggerRunnerSettings> getSettingsEditor(Executor executor, RunConfiguration configuration) {
    return JRebelDebugRunnerCommon.getSettingsEditor(executor, configuration);
  }

  @Override
  public void execute(ExecutionEnvironment env, Callback callback) throws ExecutionException {
    // The debugger starts only when the common check returns true. Otherwise the run ends here.
    if (JRebelDebugRunnerCommon.execute(env, callback)) {
      super.execute(env, callback);
    }
  }

  @Override
  protected RunContentDescriptor doExecute(Project project, Executor executor, RunProfileState state, RunContentDescriptor contentToReuse, ExecutionEnvironment env) throws ExecutionException {
    // This prepares the state before the debugger launches it, so it must come before
    // super.doExecute.
    JRebelDebugRunnerCommon.preDoExecute(state, env);
    RunContentDescriptor descriptor = super.doExecute(project, executor, state, contentToReuse, env);
    // This gets the descriptor of the started session, which exists only after the launch.
    JRebelDebugRunnerCommon.doExecute(descriptor, project);
    return descriptor;
  }
}
