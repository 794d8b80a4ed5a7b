/*
 * Synchronizes every module of a project in a background task with a progress indicator. The task
 * gives the indicator to the project's SyncResultManager and reinitialises the manager. It then
 * asks each module's RemotingComponent to synchronize when that module's JRebel facet is ready to
 * remote, and reports every other module as not remoting. Finally it polls the manager every 20 ms
 * until no results are pending, so the task stays open until all modules have answered. update
 * enables the action only when some module's facet has remoting enabled and no earlier run is
 * still waiting.
 */
package com.talnolio.javarebel.idea.plugin.actions;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataKeys;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.talnolio.javarebel.idea.plugin.facet.JRebelFacet;
import com.talnolio.javarebel.idea.plugin.logger.Log;
import com.talnolio.javarebel.idea.plugin.logger.LoggerManager;
import com.talnolio.javarebel.idea.plugin.remoting.RemotingComponent;
import com.talnolio.javarebel.idea.plugin.remoting.SyncResultManager;
import com.talnolio.javarebel.idea.plugin.remoting.exceptions.NothingToSynchronizeException;
import com.talnolio.javarebel.idea.plugin.remoting.exceptions.RemotingIllegalStateException;

import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

public class SynchronizeProjectAction extends AnAction {

  Log log = LoggerManager.getInstance().getLogger("Quick tour");

  public void actionPerformed(final AnActionEvent e) {
    Task task = new Task.Backgroundable(e.getProject(), "Project Synchronization") {
      public void run(@NotNull ProgressIndicator progressIndicator) {
        SyncResultManager srm = SyncResultManager.getInstance(e.getProject());
        srm.setIndicator(progressIndicator);
        // The indicator is set and the manager reinitialised before any module in this run reports
        // a result.
        srm.reInit();

        Project project = DataKeys.PROJECT.getData(e.getDataContext());
        Module[] modules = ModuleManager.getInstance(project).getModules();
        for (Module module : modules) {
          try {
            JRebelFacet facet = JRebelFacet.getInstance(module);
            if (facet != null && facet.isReadyToRemote()) {
              if (facet.isReadyToRemote()) {
                try {
                  RemotingComponent remoting = module.getComponent(RemotingComponent.class);
                  // A module with nothing to synchronize is skipped silently. Unlike a module
                  // without a ready facet, it gets no result from this loop.
                  remoting.synchronize();
                } catch (NothingToSynchronizeException ignore) {

                } catch (RemotingIllegalStateException ex) {
                  // The component has already reported RESULT_FAIL for it.
                  log.error("Remoting enabled but configuration is incorrect.");
                }
              }
            } else {
              //Skipping modules without a JRebel facet ready for remoting
              srm.notifyResult(SyncResultManager.RESULT_NOT_REMOTING, module);
            }
          } catch (Exception ex) {
            // Catching exceptions per module means one failing module is logged without stopping
            // the remaining modules.
            log.error(ex);
          }
        }

        // Polls in 20 ms steps. An interrupt is swallowed and polling goes on, so the task ends
        // only once the manager stops waiting.
        while (srm.isWaitingForResults()) {
          try {
            TimeUnit.MILLISECONDS.sleep(20);
          } catch (InterruptedException e1) {
            //ignore
          }
        }


      }
    };

    ProgressManager.getInstance().run(task);

  }

  public void update(AnActionEvent e) {
    Presentation presentation = e.getPresentation();
    presentation.setVisible(true);
    try {
      Project project = DataKeys.PROJECT.getData(e.getDataContext());
      if (project == null) {
        presentation.setEnabled(false);
        return;
      }
      SyncResultManager manager = SyncResultManager.getInstance(project);
      Module[] modules = ModuleManager.getInstance(project).getModules();
      for (Module module : modules) {
        JRebelFacet facet = JRebelFacet.getInstance(module);
        if (facet != null) {
          if (facet.getConfigurationProxy().isRemotingEnabled()) {
            // The first module with remoting enabled decides the state. For example, with module A
            // (no facet) and module B (remoting on), the action is enabled unless results are
            // still pending.
            presentation.setEnabled(!manager.isWaitingForResults());
            return;
          }
        }
      }
      presentation.setEnabled(false);
    } catch (Exception ex) {
      log.error(ex);
      // Any exception while inspecting modules hides the action instead of leaving it visible.
      presentation.setVisible(false);
    }
  }

}
