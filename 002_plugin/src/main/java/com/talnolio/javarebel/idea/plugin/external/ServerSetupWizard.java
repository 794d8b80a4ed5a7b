/*
 * Builds the external server setup dialog from four steps that share one WizardData, so what one
 * step chooses reaches the others through its listeners. Every step gets a listener that repacks
 * the dialog when a step advances or changes state, so the dialog is resized to fit the current
 * page.
 */
package com.talnolio.javarebel.idea.plugin.external;

import com.intellij.ide.wizard.AbstractWizardStepEx;
import com.intellij.openapi.project.Project;

import java.util.LinkedList;
import java.util.List;

public class ServerSetupWizard {
  private Wizard wizard;

  public ServerSetupWizard(Project project) {
    List<AbstractWizardStepEx> list = new LinkedList<AbstractWizardStepEx>();
    WizardData data = new WizardData();
    AbstractWizardStepEx step1 = new ChooseServerStep(project, data);
    AbstractWizardStepEx step2 = new ChooseDomainStep(project, data);
    AbstractWizardStepEx step3 = new ConfirmStep(project, data);
    AbstractWizardStepEx step4opt = new DisableJRebelStep(project, data);
    // The listeners read the wizard field only when they fire, so registering them before the
    // wizard is assigned works because no step fires during construction.
    step1.addStepListener(getListener());
    step2.addStepListener(getListener());
    step3.addStepListener(getListener());
    step4opt.addStepListener(getListener());
    list.add(step1);
    list.add(step2);
    list.add(step3);
    list.add(step4opt);
    wizard = new Wizard("External server setup", project, list);
    wizard.pack();
  }


  public void show() {
    wizard.show();
  }

  public AbstractWizardStepEx.Listener getListener() {
    return new AbstractWizardStepEx.Listener() {
      public void doNextAction() {
        wizard.pack();
      }

      public void stateChanged() {
        wizard.pack();
      }
    };
  }

}
