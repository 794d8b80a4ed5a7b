/*
 * A wizard page that offers to undo the agent setup on a server where it is already enabled,
 * wrapping a DisableJRebelForm that shares this step's WizardData. The form's buttons undo the
 * changes at once and then fire a domain change. This step listens for that change and asks the
 * wizard to re-check isComplete, so the Next button follows what is still enabled.
 */
package com.talnolio.javarebel.idea.plugin.external;

import com.intellij.ide.wizard.AbstractWizardStepEx;
import com.intellij.ide.wizard.CommitStepException;
import com.intellij.openapi.project.Project;
import com.talnolio.javarebel.idea.plugin.JRebelIcons;
import com.talnolio.serversetup.ide.Domain;

import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DisableJRebelStep extends AbstractWizardStepEx {
  private WizardData data;
  private Project project;
  private DisableJRebelForm form;

  private DisableJRebelStep() {
    super("Server status report");
  }

  public DisableJRebelStep(Project project, WizardData data) {
    this();
    this.project = project;
    this.data = data;
    // The form registers its listener before this step does, and WizardData notifies in
    // registration order, so the list is refreshed before the wizard re-checks completeness.
    this.form = new DisableJRebelForm(data, project);
    // Disabling changes whether this step is complete, so the wizard's buttons are updated.
    data.addDataListener(new DataListener() {
      @Override
      public void onDomainChange(List<Domain> domains) {
        fireStateChanged();
      }
    });
  }

  @NotNull
  public Object getStepId() {
    // Other steps refer to this page by "4"; Next goes to the step with id "2" and Back to the one
    // with id "1".
    return "4";
  }

  @Nullable
  public Object getNextStepId() {
    return "2";
  }

  @Nullable
  public Object getPreviousStepId() {
    return "1";
  }

  /**
   * A domain-based server never blocks here. On any other server, one enabled domain with backups
   * gives size 1, so Next is blocked until a check after Disable finds none.
   */
  public boolean isComplete() {
    return data.getInfo().getType().isDomainBased() || form.getJRebelDomains(data.getDomains()).size() <= 0;
  }

  /**
   * Nothing is kept on commit, since the buttons have already applied the undo.
   */
  public void commit(CommitType commitType) throws CommitStepException {
  }

  public JComponent getComponent() {
    return form.getRootComponent();
  }

  public Icon getIcon() {
    return JRebelIcons.ZT_32x32;
  }

  @Nullable
  public JComponent getPreferredFocusedComponent() {
    return null;
  }


}
