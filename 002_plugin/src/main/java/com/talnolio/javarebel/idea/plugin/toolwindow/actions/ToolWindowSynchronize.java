/*
 * Starts a synchronisation for the selected module by handing its RemotingComponent to
 * SynchronizationService.create. The button is enabled only for a module that is not disposed and
 * whose JRebel facet exists and reports isReadyToRemote.
 */
package com.talnolio.javarebel.idea.plugin.toolwindow.actions;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.module.Module;
import com.talnolio.javarebel.idea.plugin.facet.JRebelFacet;
import com.talnolio.javarebel.idea.plugin.remoting.RemotingComponent;
import com.talnolio.javarebel.idea.plugin.remoting.SynchronizationService;

public class ToolWindowSynchronize extends ToolWindowAction {

  public static final String KEY = "ToolWindowSynchronize";

  @Override
  public boolean isEnabled ( Module module, AnActionEvent e) {
    // The disposal check comes first, so no facet lookup is done for a disposed module, and a null
    // facet disables the button.
    if (module != null && !module.isDisposed()) {
      // Dont remove this null check
      JRebelFacet facet = JRebelFacet.getInstance(module);
      return (facet != null && facet.isReadyToRemote());
    }
    return false;
  }

  public void perform(AnActionEvent anActionEvent, Module module) {
    RemotingComponent component = module.getComponent(RemotingComponent.class);
    SynchronizationService.create(component);
  }
}
