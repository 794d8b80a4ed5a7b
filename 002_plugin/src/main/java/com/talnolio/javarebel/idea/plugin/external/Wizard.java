/*
 * A dialog for the setup steps that passes title, project and steps to the platform's wizard base
 * and names the help topic the dialog uses.
 */
package com.talnolio.javarebel.idea.plugin.external;

import com.intellij.ide.wizard.AbstractWizardEx;
import com.intellij.ide.wizard.AbstractWizardStepEx;
import com.intellij.openapi.project.Project;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class Wizard extends AbstractWizardEx {
  public Wizard(String title, @Nullable Project project, List<AbstractWizardStepEx> stepList) {
    super(title, project, stepList);
  }

  @Nullable
  protected String getHelpID() {
    return "rebel.ext.wizard";
  }
}
