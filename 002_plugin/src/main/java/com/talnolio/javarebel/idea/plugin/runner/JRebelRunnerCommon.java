/*
 * Static helpers that a program runner can delegate to when launching module run configurations
 * with the agent attached. canRun decides eligibility and execute gates the launch on the license
 * check. patch picks the target JVM through DetectJVM and hands it, with the agent instance, to
 * JRebelRunUtils.patch. doExecute adds a console filter to the Run tool window and warns about
 * artifacts missing rebel.xml. The class keeps no state of its own.
 */
package com.talnolio.javarebel.idea.plugin.runner;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.ConfigurationPerRunnerSettings;
import com.intellij.execution.configurations.JavaParameters;
import com.intellij.execution.configurations.ModuleRunProfile;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.execution.configurations.RuntimeConfigurationException;
import com.intellij.execution.remote.RemoteConfiguration;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.runners.ProgramRunner;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindowId;
import com.talnolio.javarebel.idea.plugin.activation.JRebelIntellij;
import com.talnolio.javarebel.idea.plugin.runner.args.DetectJVM;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.zeroturnaround.common.jvm.JavaVM;
import org.zeroturnaround.jrebel.client.config.JRebelConfiguration;

public class JRebelRunnerCommon {

    public static void patch(final JavaParameters javaParameters,
                             final RunProfile profile) throws ExecutionException {

        // The profile must be a RunConfiguration, or this cast throws ClassCastException before
        // anything is patched.
        JavaVM jvm = DetectJVM.getJVM(javaParameters, (RunConfiguration) profile, JRebelRunUtils.getJRebel());
        JRebelIntellij rebel = JRebelRunUtils.getJRebel();

        JRebelRunUtils.patch(javaParameters, profile, jvm, rebel);
    }

    public static boolean execute(@NotNull ExecutionEnvironment env,
                                  @Nullable ProgramRunner.Callback callback) throws ExecutionException {

        // Boolean.parseBoolean yields true only for "true" in any letter case, so an unset
        // property (null) or a value such as "yes" keeps license validation on.
        boolean ignore = Boolean.parseBoolean(JRebelConfiguration.getDefault().getCustomProperty("rebel.intellij.ignore.license"));

        // Returns false only when validation runs and reports failure; with the property set to
        // true the license is not consulted at all.
        if (!ignore && !JRebelRunUtils.validateLicense(env.getProject())) {
            return false;
        }
        return true;
    }

    public static void preDoExecute(RunProfile profile) throws ExecutionException {
        JRebelRunUtils.fixBeforeExec(profile);
    }

    public static void doExecute(RunContentDescriptor descriptor, Project project, ExecutionEnvironment executionEnvironment) throws ExecutionException {
        JRebelRunUtils.attachConsoleFilter(project, descriptor, ToolWindowId.RUN);
        RebelXmlCheck.checkRebelXmlAndDisplayNotification(project);
    }

    @NotNull
    public static String getRunnerId() {
        return "JRebel Executor";
    }

    public static boolean canRun(@NotNull String executorId,
                                 @NotNull RunProfile runProfile) {
        // Remote configurations are rejected explicitly, because the ModuleRunProfile test alone
        // would not exclude them; the executor id must equal getRunnerId exactly.
        return JRebelRunUtils.isRebelConfigured() && executorId.equals(getRunnerId())
                && runProfile instanceof ModuleRunProfile
                && !(runProfile instanceof RemoteConfiguration);
    }

    public static void checkConfiguration(RunnerSettings settings, ConfigurationPerRunnerSettings configurationPerRunnerSettings) throws RuntimeConfigurationException {

    }
}
