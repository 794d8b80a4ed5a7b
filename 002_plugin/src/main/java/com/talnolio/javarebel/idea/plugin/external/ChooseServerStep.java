/*
 * Wizard step with id "1", the first one, where the user names a server folder. Each form event
 * reruns detection: the folder is scanned with the default rule sets, and the first container that
 * ModifierFactory can make a modifier for becomes the server in WizardData. The step is complete
 * unless JRebel is on there with no backups to undo it. It then sets the skip-disable flag in
 * WizardData, which picks the next step ("2" when no domain has JRebel enabled, else "4") and also
 * sets the domain step's way back.
 */
package com.talnolio.javarebel.idea.plugin.external;

import com.intellij.ide.wizard.AbstractWizardStepEx;
import com.intellij.ide.wizard.CommitStepException;
import com.intellij.openapi.project.Project;
import com.talnolio.javarebel.idea.plugin.JRebelIcons;
import com.talnolio.serversetup.ide.Domain;
import com.talnolio.serversetup.investigator.RuleSolver;
import com.talnolio.serversetup.investigator.dsl.ContainerInfo;
import com.talnolio.serversetup.investigator.dsl.ServerRuleSet;
import com.talnolio.serversetup.investigator.dsl.exceptions.ServerSetupDSLException;
import com.talnolio.serversetup.updater.modifiers.AbstractModifier;
import com.talnolio.serversetup.updater.modifiers.ModifierFactory;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ChooseServerStep extends AbstractWizardStepEx {

  private final Project project;

  private ChooseServerForm chooseServerForm;

  private WizardData data;

  /**
   * Result of the last detection; isComplete also needs the form to be ready.
   */
  private boolean isComplete;

  public ChooseServerStep(Project project, WizardData data) {
    super("Specify server path");
    this.project = project;
    chooseServerForm = new ChooseServerForm(project, data);
    chooseServerForm.addListener(refreshAction());
    this.data = data;
  }

  private ActionListener refreshAction() {
    return new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        calcIsComplete();
        fireStateChanged();
      }
    };
  }

  /**
   * Only the first container with a modifier is used, since the loop returns after it. If the text
   * gives no file or no container qualifies, the form shows the not-detected message and the step
   * is incomplete.
   */
  private void calcIsComplete() {
    File server = chooseServerForm.textToFile();
    if (server != null) {
      RuleSolver solver = new RuleSolver(server, RuleSolver.defaultRuleSets());
      solver.solve();
      List<ContainerInfo> infos = solver.getContainerInfo();
      for (ContainerInfo info : infos) {
        AbstractModifier modifier = ModifierFactory.getInstance().make(info);
        if (modifier != null) {
          chooseServerForm.setServerText(info.getType().displayName() + " " + info.getVersion().versionAsString());
          // The domains and their Java homes are detected once per server, not again at each
          // keystroke that names the same folder (that would also drop the JREs chosen for them).
          if (data.getInfo() == null || !info.getRoot().equals(data.getInfo().getRoot())) {
            data.setInfo(info);
          }
          try {
            // JRebel already enabled with no backups to restore cannot be undone by this wizard,
            // so the user may not go on.
            if (WizUtil.isJRebelEnabled(info) && WizUtil.getBackups(info, project).isEmpty()) {
              isComplete = false;
              chooseServerForm.setServerText("This server has JRebel enabled, but can not be disabled from this Wizard.");
            } else {
              isComplete = true;
            }
          }
          catch (ServerSetupDSLException e) {
            isComplete = true;
          }
          // Runs after the server is stored, because checkDomains builds its modifier from
          // data.getInfo().
          checkDomains();
          return;
        }
      }
    }
    chooseServerForm.setServerText("No valid server home detected");
    isComplete = false;
  }

  /**
   * Sets skipDisableStep to false as soon as any domain reports JRebel enabled, and to true when
   * none does. A domain whose check throws a DSL or IO error counts as not enabled, and an empty
   * domain list gives true.
   */
  private void checkDomains() {
    AbstractModifier modifier = ModifierFactory.getInstance().make(data.getInfo());
    for (Domain d : data.getDomains()) {
      try {
        // A real domain is checked at its own location; any other uses the container root as its
        // path.
        com.talnolio.serversetup.updater.model.Domain domain = com.talnolio.serversetup.updater.model.Domain.of(d.getInfo(), d.isRealDomain() ? d.getLocation() : d.getInfo().getRoot());
        boolean isEnabled = modifier.isJRebelEnabled(domain, WizUtil.getJRebel());
        if (isEnabled) {
          data.setSkipDisableStep(false);
          return;
        }
      }
      catch (ServerSetupDSLException e) {
      }
      catch (IOException e) {
      }
    }
    data.setSkipDisableStep(true);
  }

  public void _init() {
  }

  public Icon getIcon() {
    return JRebelIcons.ZT_32x32;
  }

  @NotNull
  public Object getStepId() {
    return "1";
  }

  @Nullable
  public Object getNextStepId() {
    // Step "4" is entered only when checkDomains found an enabled domain.
    return data.isSkipDisableStep() ? "2" : "4";
  }

  @Nullable
  public Object getPreviousStepId() {
    return null;
  }

  public boolean isComplete() {
    if (!chooseServerForm.isReady()) {
      return false;
    }

    return isComplete;
  }

  public void commit(CommitType commitType) throws CommitStepException {
  }

  public JComponent getComponent() {
    return chooseServerForm.getRootComponent();
  }

  public JComponent getPreferredFocusedComponent() {
    return null;
  }

}
