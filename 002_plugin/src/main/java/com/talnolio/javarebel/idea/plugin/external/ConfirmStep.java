/*
 * Last wizard step, id "3", that computes and applies the script changes that enable JRebel on the
 * chosen domains. On init it gives each enabled domain a Java home, asks SimpleUpdater for the
 * list of changed files, shows them in the form and prepares a patch Runnable. The step is
 * complete only while that patch exists. Finish runs it in a platform write action and reports the
 * result in a popup.
 */
package com.talnolio.javarebel.idea.plugin.external;

import com.intellij.ide.wizard.AbstractWizardStepEx;
import com.intellij.ide.wizard.CommitStepException;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.talnolio.javarebel.idea.plugin.JRebelIcons;
import com.talnolio.javarebel.idea.plugin.logger.Log;
import com.talnolio.javarebel.idea.plugin.logger.LoggerManager;
import com.talnolio.javarebel.idea.plugin.notifications.PopupManager;
import com.talnolio.javarebel.idea.plugin.runner.args.OuterProgressMonitor;
import com.talnolio.serversetup.ide.Domain;
import com.talnolio.serversetup.ide.SimpleUpdater;
import com.talnolio.serversetup.updater.modifiers.ChangedFile;
import com.talnolio.serversetup.updater.modifiers.ModifierFactory;

import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.zeroturnaround.common.jvm.JavaVM;

public class ConfirmStep extends AbstractWizardStepEx {
  private static Log log = LoggerManager.getInstance().getLogger("Intellij UI");

  private ConfirmForm form;

  private WizardData data;

  private List<ChangedFile> changes;

  /**
   * Null after a failed computation or after a commit other than Finish; isComplete depends on it.
   */
  private Runnable patch;

  final SimpleUpdater updater = new SimpleUpdater();

  private Project project;

  public ConfirmStep(Project project, WizardData data) {
    super("Confirm");
    form = new ConfirmForm(project, data);
    this.project = project;
    this.data = data;
  }

  /**
   * A Java chosen in the domain step wins; a domain without one falls back to WizUtil.getJava.
   */
  public void _init() {
    for (Domain domain : data.getEnabledDomains()) {
      JavaVM vm = data.getJava(domain);
      if (vm != null) {
        domain.selectedJavaHome = vm;
      }
      else {
        domain.selectedJavaHome = WizUtil.getJava(domain);
      }
    }

    try {
      // Any exception here leaves patch null, so the step cannot finish, and the error is shown in
      // the form.
      changes = updater.processEnableJRebel(data.getInfo(), data.getEnabledDomains(), ModifierFactory.getInstance().make(data.getInfo()), WizUtil.getJRebel(),
          new OuterProgressMonitor(project));
      form.updateData(changes);
      patch = new Runnable() {
        // Runs only at Finish, over the changes computed here; backups are rebuilt before any
        // change is applied.
        public void run() {
          updater.removeBackups(changes);
          updater.addBackups(changes);
          updater.applyChanges(changes);
        }
      };
    }
    catch (Exception e) {
      log.debug(e);
      form.setError(e);
      patch = null;
    }
  }

  public Icon getIcon() {
    return JRebelIcons.ZT_32x32;  
  }

  @NotNull
  public Object getStepId() {
    return "3";
  }

  @Nullable
  public Object getNextStepId() {
    return null;
  }

  @Nullable
  public Object getPreviousStepId() {
    return "2";
  }

  public boolean isComplete() {
    return patch != null;
  }

  public void commit(CommitType commitType) throws CommitStepException {
    if (commitType.equals(CommitType.Finish)) {
      if (patch != null) {
        // The file changes run inside the platform's write action.
        ApplicationManager.getApplication().runWriteAction(patch);
        PopupManager.getInstance().create().setText("Script(s) patched").execute();
      }
      else {
        log.error("patch == null @ " + this.getClass().getSimpleName());
        PopupManager.getInstance().create().setError().setText("Could not patch script(s)").execute();
      }
    }
    else {
      // Any other commit drops the prepared patch, which leaves the step incomplete until _init
      // prepares it again.
      patch = null;
    }
  }

  public JComponent getComponent() {
    return form.getRootComponent();
  }

  public JComponent getPreferredFocusedComponent() {
    return null;
  }


}
