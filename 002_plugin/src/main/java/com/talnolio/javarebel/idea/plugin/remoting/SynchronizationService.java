package com.talnolio.javarebel.idea.plugin.remoting;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.talnolio.javarebel.idea.plugin.logger.Log;
import com.talnolio.javarebel.idea.plugin.logger.LoggerManager;
import com.talnolio.javarebel.idea.plugin.notifications.PopupManager;
import com.talnolio.javarebel.idea.plugin.remoting.exceptions.JRebelFacetMissing;
import com.talnolio.javarebel.idea.plugin.remoting.exceptions.NothingToSynchronizeException;
import com.talnolio.javarebel.idea.plugin.remoting.exceptions.RemotingIllegalStateException;

import org.jetbrains.annotations.NotNull;

/**
 * Synchronizes one module in a background task, as the user's "Synchronize" asks. The engine
 * reports the outcome (event log, result manager); what stops the synchronization before it
 * starts is shown in a popup.
 */
public class SynchronizationService {

  private static Log log = LoggerManager.getInstance().getLogger("Remoting");

  public static void create(final RemotingComponent component) {
    // With no component, the failure is only logged: no task starts and no popup shows.
    if (component == null) {
      log.error("The module has no remoting component");
      return;
    }
    final Module module = component.getModule();
    // This runs as a background task of the module's project, off the UI thread.
    ProgressManager.getInstance().run(new Task.Backgroundable(module.getProject(), "Synchronizing " + module.getName()) {
      public void run(@NotNull ProgressIndicator indicator) {
        indicator.setText(module.getName() + "...");
        try {
          component.synchronize();
        } catch (NothingToSynchronizeException ignore) {
          // already reported by the engine
        } catch (JRebelFacetMissing e) {
          // These messages are written for the user, so they are shown without the module name.
          popup(module, e.getMessage());
        } catch (RemotingIllegalStateException e) {
          popup(module, e.getMessage());
        } catch (Exception e) {
          // Anything else is unexpected, so it is logged with its stack and shown with the
          // module's name in front.
          log.error(e);
          popup(module, module.getName() + ": " + e.getMessage());
        }
      }
    });
  }

  private static void popup(Module module, String text) {
    PopupManager.getInstance().create(module.getProject()).setShowAlways().setError().setText(text).execute();
  }
}
