/*
 * Static helpers shared by the debug runners that launch with the rebel agent. canRun decides
 * whether a profile is eligible, and execute gates the launch on the license check unless a custom
 * property disables it. preDoExecute or patch adds the agent's VM arguments to the Java
 * parameters. doExecute then hooks the reload console filter and the rebel.xml check onto the
 * started session. getRunnerId reports its own id unless a method named isDebug sits near the top
 * of the calling stack.
 */
package com.talnolio.javarebel.idea.plugin.runner;

import com.intellij.debugger.impl.GenericDebuggerParametersRunnerConfigurable;
import com.intellij.debugger.impl.GenericDebuggerRunnerSettings;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.ConfigurationPerRunnerSettings;
import com.intellij.execution.configurations.JavaCommandLine;
import com.intellij.execution.configurations.JavaParameters;
import com.intellij.execution.configurations.ModuleRunProfile;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.configurations.RunConfigurationWithRunnerSettings;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.execution.remote.RemoteConfiguration;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.runners.ProgramRunner;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.options.SettingsEditorGroup;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindowId;
import com.talnolio.javarebel.idea.plugin.activation.JRebelIntellij;
import com.talnolio.javarebel.idea.plugin.runner.args.DetectJVM;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.zeroturnaround.common.jvm.JavaVM;
import org.zeroturnaround.jrebel.client.config.JRebelConfiguration;

public class JRebelDebugRunnerCommon {

  public static void checkConfiguration(RunnerSettings settings, ConfigurationPerRunnerSettings configurationPerRunnerSettings) {

  }

  /**
   * Returns null without a configuration; otherwise a group holding the generic debugger
   * parameters editor only when the configuration says it needs runner settings, so the group can
   * be empty.
   */
  public static SettingsEditor<GenericDebuggerRunnerSettings> getSettingsEditor(Executor executor, RunConfiguration configuration) {
    if (configuration != null) {
      SettingsEditorGroup<GenericDebuggerRunnerSettings> group = new SettingsEditorGroup<GenericDebuggerRunnerSettings>();
      if (configuration instanceof RunConfigurationWithRunnerSettings
          && ((RunConfigurationWithRunnerSettings)configuration).isSettingsNeeded()) {
        group.addEditor("debug", new GenericDebuggerParametersRunnerConfigurable(configuration.getProject()));
      }
      return new EditorGroup<GenericDebuggerRunnerSettings>(group);
    }
    return null;
  }

  public static void patch(JavaParameters javaParameters, RunProfile profile) throws ExecutionException {
    // A RunProfile that is not a RunConfiguration fails this cast with a ClassCastException.
    JavaVM jvm = DetectJVM.getJVM(javaParameters, (RunConfiguration)profile, JRebelRunUtils.getJRebel());
    JRebelIntellij jRebel = JRebelRunUtils.getJRebel();
    JRebelRunUtils.patch(javaParameters, profile, jvm, jRebel);
  }

  public static void preDoExecute(RunProfileState runProfileState, ExecutionEnvironment env) throws ExecutionException {
    JRebelIntellij jRebel = JRebelRunUtils.getJRebel();
    // Only states exposing JavaCommandLine get their VM parameters patched, while the WebSphere
    // server.xml fix-up in fixBeforeExec runs for every state.
    if (runProfileState instanceof JavaCommandLine) {
      JavaParameters javaParameters = ((JavaCommandLine)runProfileState).getJavaParameters();
      JavaVM jvm = DetectJVM.getJVM(javaParameters, (RunConfiguration)env.getRunProfile(), jRebel);
      JRebelRunUtils.patch(javaParameters, env.getRunProfile(), jvm, jRebel);
    }
    JRebelRunUtils.fixBeforeExec(env.getRunProfile());
  }

  public static void doExecute(RunContentDescriptor rd, Project project) throws ExecutionException {
    // A null descriptor makes attachConsoleFilter return at once, and the rebel.xml check still
    // runs.
    JRebelRunUtils.attachConsoleFilter(project, rd, ToolWindowId.DEBUG);
    RebelXmlCheck.checkRebelXmlAndDisplayNotification(project);
  }

  @NotNull
  public static String getRunnerId(String superId) {
    // When isDebug appears among the inspected frames, the caller gets superId back; every other
    // caller gets the fixed id "JRebel Debug".
    if (fakeRunnerId()) {
      return superId;
    } else {
      return "JRebel Debug";
    }
  }

  private static boolean fakeRunnerId() {
    StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
    // Only the first eight frames are checked, and the first entries are getStackTrace and this
    // method itself, so only a few real callers up the stack are covered.
    for (int i = 0; i < stackTrace.length && i < 8; ++i) {
      StackTraceElement e = stackTrace[i];
      if ("isDebug".equals(e.getMethodName())) {
        return true;
      }
    }
    return false;
  }

  public static boolean execute(@NotNull ExecutionEnvironment env, @Nullable ProgramRunner.Callback callback) throws ExecutionException {
    // Setting the custom property rebel.intellij.ignore.license to true skips the license check;
    // parseBoolean yields false for a missing value, so by default the check runs.
    boolean ignore = Boolean.parseBoolean(JRebelConfiguration.getDefault().getCustomProperty("rebel.intellij.ignore.license"));
    if (!ignore && !JRebelRunUtils.validateLicense(env.getProject())) {
      return false;
    }
    return true;
  }

  /**
   * getRunnerId is consulted here too, so under an isDebug frame the executor id is compared with
   * superId rather than "JRebel Debug".
   */
  public static boolean canRun(String executorId, String superId, RunProfile runProfile) {
    return JRebelRunUtils.isRebelConfigured()
           && executorId.equals(getRunnerId(superId))
           && runProfile instanceof ModuleRunProfile
           && !(runProfile instanceof RemoteConfiguration);
  }
}
