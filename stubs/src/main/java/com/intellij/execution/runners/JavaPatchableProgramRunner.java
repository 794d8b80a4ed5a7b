// Stand-in for the host platform (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package com.intellij.execution.runners;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.JavaCommandLine;
import com.intellij.execution.configurations.JavaParameters;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.ui.RunContentDescriptor;

import java.io.IOException;

/**
 * A runner of Java command lines: its patch may change the parameters before the process starts.
 */
public abstract class JavaPatchableProgramRunner<Settings extends RunnerSettings> extends GenericProgramRunner<Settings> {

  public abstract void patch(JavaParameters javaParameters, RunnerSettings settings, RunProfile runProfile, boolean beforeExecution) throws ExecutionException;

  /** The state's parameters, patched by this runner and then by the java.programPatcher extensions. */
  protected JavaParameters patchedParameters(Executor executor, RunProfileState state, ExecutionEnvironment env) throws ExecutionException {
    if (!(state instanceof JavaCommandLine)) {
      throw new ExecutionException("Not a Java command line: " + state);
    }
    JavaParameters parameters = ((JavaCommandLine) state).getJavaParameters();
    // Runner settings are always null here, while IntelliJ passes the configuration's settings for
    // this runner.
    patch(parameters, null, env.getRunProfile(), true);
    for (JavaProgramPatcher patcher : JavaProgramPatcher.getExtensions()) {
      patcher.patchJavaParameters(executor, env.getRunProfile(), parameters);
    }
    return parameters;
  }

  /** Starts the process, its output going to a console. */
  protected RunContentDescriptor start(JavaParameters parameters, ExecutionEnvironment env) throws ExecutionException {
    String name = env.getRunProfile().getName();
    System.out.println("[" + name + "] " + parameters.toCommandLine());
    try {
      Process process = parameters.start();
      ConsoleViewImpl console = new ConsoleViewImpl(name);
      console.attachToProcess(process);
      return new RunContentDescriptor(console, process, name);
    } catch (IOException e) {
      throw new ExecutionException(e);
    }
  }
}
