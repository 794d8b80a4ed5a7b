/*
 * Wizard step with id "2" that lets the user pick a Java VM for the server's domains and writes
 * each choice into the shared WizardData. Each event from the form is copied into the data at
 * once, and fireStateChanged then makes the wizard read completeness from the form again. Going
 * back leads to step "1" when the disable step is skipped, otherwise to step "4".
 */
package com.talnolio.javarebel.idea.plugin.external;

import com.intellij.ide.wizard.AbstractWizardStepEx;
import com.intellij.ide.wizard.CommitStepException;
import com.intellij.openapi.project.Project;
import com.talnolio.javarebel.idea.plugin.JRebelIcons;
import com.talnolio.serversetup.ide.Domain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.zeroturnaround.common.jvm.JavaVM;

public class ChooseDomainStep extends AbstractWizardStepEx {

  private ChooseDomainForm form;

  private WizardData data;

  public ChooseDomainStep(Project project, WizardData data) {
    super("Choose Domains");
    form = new ChooseDomainForm(project, data);
    form.addListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        commitChanges();
        fireStateChanged();
      }
    });
    this.data = data;
    // Writes the form's starting JRE choice before any event has arrived.
    commitChanges();
  }

  /**
   * Copies the JRE named in the form to every domain when the shared box is ticked, otherwise only
   * to the domain selected in the combo; when the form yields no JRE, nothing is written.
   */
  private void commitChanges() {
    JavaVM jre = form.textToJava();
    // A shared JRE is the JRE of every domain, not only of the one the hidden combo holds.
    if (jre != null && form.getSharedJRECheckBox().isSelected()) {
      for (Domain domain : data.getDomains()) {
        data.setDomainJavaRelation(domain, jre);
      }
    } else if (form.textToJava() != null && jre != null && form.getDomainCombo().getSelectedItem() != null) {
      data.setDomainJavaRelation((Domain) form.getDomainCombo().getSelectedItem(), jre);
    }
  }

  public void _init() {
  }

  public Icon getIcon() {
    return JRebelIcons.ZT_32x32;
  }

  @NotNull
  public Object getStepId() {
    return "2";
  }

  @Nullable
  public Object getNextStepId() {
    return "3";
  }

  @Nullable
  public Object getPreviousStepId() {
    // Mirrors ChooseServerStep.getNextStepId, so the way back retraces the way forward.
    return data.isSkipDisableStep() ? "1" : "4";
  }

  public boolean isComplete() {
    return form.isReady();
  }

  public void commit(CommitType commitType) throws CommitStepException {
  }

  public JComponent getComponent() {
    return form.getRootComponent();
  }

  public JComponent getPreferredFocusedComponent() {
    return null;
  }

}
