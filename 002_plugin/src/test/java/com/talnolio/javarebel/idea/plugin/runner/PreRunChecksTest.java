package com.talnolio.javarebel.idea.plugin.runner;

import static org.junit.Assert.assertEquals;

import com.intellij.execution.Executor;
import com.intellij.execution.application.ApplicationConfiguration;
import com.intellij.execution.configurations.JavaParameters;
import com.intellij.execution.executors.DefaultDebugExecutor;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.impl.ApplicationImpl;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.impl.ProjectImpl;
import com.talnolio.javarebel.idea.plugin.PluginHost;
import com.talnolio.javarebel.idea.plugin.settings.ALicenseCheckResult;
import com.talnolio.javarebel.idea.plugin.settings.LicenseCheck;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The stock Run and Debug: a JVM argument that starts the agent's jar (or its bootstrap jar) has
 * the licence checked; other agents, and the agent's own executors, don't.
 */
public class PreRunChecksTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private final List<String> checked = new ArrayList<String>();

  @Test
  public void onlyTheAgentJarOnAStockRunIsChecked() throws Exception {
    PluginHost.start();
    ApplicationImpl app = (ApplicationImpl) ApplicationManager.getApplication();
    // a licence check that records its calls and, with no licence, refuses
    app.registerComponent(LicenseCheck.class, new LicenseCheck() {
      @Override
      public boolean isProbablyValid(ALicenseCheckResult result) {
        // Each call is recorded, and false refuses as with no licence.
        checked.add("checked");
        return false;
      }
    });
    ProjectImpl project = new ProjectImpl(tmp.newFolder("shop"));
    ApplicationConfiguration run = new ApplicationConfiguration(ModuleManager.getInstance(project).getModules()[0], "shop.Main");

    // The agent jar on Run and its bootstrap jar on Debug are each checked once: two calls.
    patch(new DefaultRunExecutor(), run, "-javaagent:/opt/agent/jrebel.jar");
    patch(new DefaultDebugExecutor(), run, "-javaagent:/opt/agent/jrebel-bootstrap.jar");
    assertEquals(2, checked.size());

    // Not checked, so the count stays 2: another agent's jar, the agent jar with options after
    // "=", and the agent's own executor.
    patch(new DefaultRunExecutor(), run, "-javaagent:/opt/profiler/profiler.jar");
    patch(new DefaultRunExecutor(), run, "-javaagent:/opt/agent/jrebel.jar=debug");
    patch(new JRebelExecutor(), run, "-javaagent:/opt/agent/jrebel.jar");
    assertEquals(2, checked.size());
  }

  /**
   * Fresh parameters holding only the one VM argument, so each call sees just that argument.
   */
  private void patch(Executor executor, ApplicationConfiguration run, String vmArgument) {
    JavaParameters parameters = new JavaParameters();
    parameters.getVMParametersList().add(vmArgument);
    new PreRunChecks().patchJavaParameters(executor, run, parameters);
  }
}
