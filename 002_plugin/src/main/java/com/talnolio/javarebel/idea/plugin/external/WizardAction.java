package com.talnolio.javarebel.idea.plugin.external;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;

public class WizardAction extends AnAction {

  public static final String KEY = "com.talnolio.javarebel.idea.plugin.external.WizardAction";

  /**
   * Each call opens a new wizard with its own fresh data for the project of the triggering event.
   */
  public void actionPerformed(AnActionEvent anActionEvent) {
    new ServerSetupWizard(anActionEvent.getProject()).show();
  }
}
