/*
 * Generates the module's rebel configuration through GenerateRebelAction.generateIfChanged,
 * passing false as its second argument. The base class supplies the selected module and disables
 * the button when there is none.
 */
package com.talnolio.javarebel.idea.plugin.toolwindow.actions;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.module.Module;
import com.talnolio.javarebel.idea.plugin.actions.GenerateRebelAction;

public class ToolWindowGenerateRebelAction extends ToolWindowAction{

  public static final String KEY = "ToolWindowGenerateRebelAction";

  public void perform(AnActionEvent anActionEvent, Module module) {
    GenerateRebelAction.generateIfChanged(module, false);
  }

}
