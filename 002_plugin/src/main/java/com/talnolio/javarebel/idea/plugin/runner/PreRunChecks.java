/*
 * Hooks into the platform's Java program patching step to log the executor in use. For plain run
 * and debug launches whose VM arguments already carry the agent jar, it also triggers a license
 * validation for the configuration's project. Any failure in that check is logged and swallowed,
 * so patching of the launch carries on regardless.
 */
package com.talnolio.javarebel.idea.plugin.runner;

import com.intellij.execution.Executor;
import com.intellij.execution.configurations.JavaParameters;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.executors.DefaultDebugExecutor;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.execution.runners.JavaProgramPatcher;
import com.intellij.openapi.project.Project;
import com.talnolio.javarebel.idea.plugin.logger.Log;
import com.talnolio.javarebel.idea.plugin.logger.LoggerManager;

public class PreRunChecks extends JavaProgramPatcher {
    private static Log log = LoggerManager.getInstance().getLogger("Execution");

    public void patchJavaParameters(Executor executor, RunProfile runProfile, JavaParameters javaParameters) {
        log.debug("Executor: " + executor.getClass().getName());
        checkLicense(executor, (RunConfiguration) runProfile, javaParameters);
    }

    private void checkLicense(Executor executor, RunConfiguration runConfiguration, JavaParameters javaParameters) {
        if (executor.getId().equals(DefaultRunExecutor.EXECUTOR_ID) || (executor.getId().equals(DefaultDebugExecutor.EXECUTOR_ID))) {
            try {
                if (hasJRebelArgs(javaParameters)) {
                    Project project = runConfiguration.getProject();
                    JRebelRunUtils.validateLicense(project);
                }
            } catch (Throwable e) {
                log.error(e);
            }
        }
    }

    private boolean hasJRebelArgs(final JavaParameters javaParameters) {
        for (String arg : javaParameters.getVMParametersList().getArray()) {
            // A match needs the argument to end with the jar name itself, so
            // "-javaagent:/opt/a/jrebel.jar" counts but "-javaagent:/opt/a/jrebel.jar=opts" does
            // not.
            if (arg.startsWith("-javaagent:") && (arg.endsWith("jrebel.jar") || arg.endsWith("jrebel-bootstrap.jar"))) {
                return true;
            }
        }
        return false;
    }
}
