/*
 * Passes the selected module straight to JRebelFacetAction.createAndOpenFacet. isEnabled is not
 * overridden, so the button is enabled whenever a module is resolved.
 */
package com.talnolio.javarebel.idea.plugin.toolwindow.actions;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.module.Module;
import com.talnolio.javarebel.idea.plugin.actions.JRebelFacetAction;

public class ToolWindowOpenFacet extends ToolWindowAction {

  public static final String KEY = "ToolWindowOpenFacet";

  public void perform(AnActionEvent anActionEvent, Module module) {
    JRebelFacetAction.createAndOpenFacet(module);
  }

}
