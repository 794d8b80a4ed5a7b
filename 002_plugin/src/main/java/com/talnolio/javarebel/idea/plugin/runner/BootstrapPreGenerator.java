/*
 * When a project opens, and the jar at the settings path reports isGriffin while Java EE support
 * is present, queues a cancellable background task. The task walks every run configuration and
 * detects the JVM each would use. For each detected JVM that the jar supports and that needs a
 * bootstrap, it builds the bootstrap jar ahead of the first launch. Progress is shown as the share
 * of configurations handled, and the other lifecycle callbacks do nothing.
 */
package com.talnolio.javarebel.idea.plugin.runner;

import com.intellij.execution.RunManager;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.components.ProjectComponent;
import com.intellij.openapi.progress.PerformInBackgroundOption;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.talnolio.javarebel.idea.plugin.activation.JRebelIntellij;
import com.talnolio.javarebel.idea.plugin.javaee.JavaeeUtils;
import com.talnolio.javarebel.idea.plugin.logger.Log;
import com.talnolio.javarebel.idea.plugin.logger.LoggerManager;
import com.talnolio.javarebel.idea.plugin.runner.args.DetectJVM;
import com.talnolio.javarebel.idea.plugin.runner.args.ProgressIndicatorAdapter;
import com.talnolio.javarebel.idea.plugin.settings.JRebelSettingsComponent;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.zeroturnaround.common.jvm.JavaVM;

public class BootstrapPreGenerator implements ProjectComponent {

  private static Log log = LoggerManager.getInstance().getLogger("Execution");

  private final Project project;

  public BootstrapPreGenerator(Project project) {
    this.project = project;
  }

  public void projectOpened() {
    // The jar is read from the settings path as it stands, unlike JRebelRunUtils.getJRebel, which
    // may first copy it to a path without spaces.
    JRebelIntellij jrebel = new JRebelIntellij(new File(JRebelSettingsComponent.getInstance().getRebelPath()));
    if (jrebel.isGriffin() && JavaeeUtils.isJavaeePresent()) {      
      // The true argument makes the task cancellable, and ALWAYS_BACKGROUND starts it straight in
      // the background.
      Task.Backgroundable task = new Task.Backgroundable(project, "Pre-generating JRebel bootstrap caches", true, BootstrapPreGenerator.ALWAYS_BACKGROUND) {
        public void run(@NotNull final ProgressIndicator progressIndicator) {
          ProgressIndicatorAdapter mon = new ProgressIndicatorAdapter(progressIndicator);
          try {
            RunManager runManager = RunManager.getInstance(project);
            RunConfiguration[] configs = runManager.getAllConfigurations();

            // Cancel is checked between the slow steps, so a cancelled task stops before the next
            // JVM detection or bootstrap generation.
            if (progressIndicator.isCanceled()) {
              return;
            }

            int count = configs.length;
            int done = 0;
            // With 4 configurations the fraction steps 0.25, 0.5, 0.75, 1.0; it is only set inside
            // the loop, so an empty list leaves the bar untouched.
            progressIndicator.setIndeterminate(false);
            for (RunConfiguration config : configs) {
              try {
                if (progressIndicator.isCanceled()) {
                  return;
                }
                // Passes null where JRebelDebugRunnerCommon passes the launch's JavaParameters,
                // since no launch is under way here.
                JavaVM jvm = DetectJVM.getJVM(null, config, jrebel);
                if (progressIndicator.isCanceled()) {
                  return;
                }
                // A configuration with no detected JVM is skipped, and getBootstrapJarFile is
                // called only for its effect, with the result dropped.
                if (jvm != null && jrebel.supports(jvm) && jrebel.needsBootstrapWith(jvm)) {
                  jrebel.getBootstrapJarFile(jvm, mon);
                }
              } finally {
                // Runs in finally so progress advances even when a configuration throws or the
                // loop returns on cancel.
                done++;
                progressIndicator.setFraction((double)done/count);
              }
            }

          } catch (Exception e) {
            // An exception from any configuration ends the whole loop, so later configurations are
            // not processed; it is only logged.
            log.error(e);
          }
        }
      };
      ProgressManager.getInstance().run(task);
    }
  }

  public void projectClosed() {

  }

  public void initComponent() {

  }

  public void disposeComponent() {

  }

  @NotNull
  public String getComponentName() {
    return "JRebelBootstrapPreGeneratorForServers";
  }

  private static final PerformInBackgroundOption ALWAYS_BACKGROUND = new PerformInBackgroundOption() {

    public boolean shouldStartInBackground() {
      return true;
    }

    public void processSentToBackground() {
    }
  };
}
