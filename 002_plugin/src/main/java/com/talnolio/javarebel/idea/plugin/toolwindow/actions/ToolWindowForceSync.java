/*
 * Tool-window action whose button is enabled only for a module that is not disposed and whose
 * JRebel facet exists and reports isReadyToRemote.
 */
package com.talnolio.javarebel.idea.plugin.toolwindow.actions;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.module.Module;
import com.talnolio.javarebel.idea.plugin.facet.JRebelFacet;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class ToolWindowForceSync extends ToolWindowAction {

  public static final String KEY = "ToolWindowForceSynchronize";

  @Override
  public boolean isEnabled ( Module module, AnActionEvent e) {
    // Disposed modules are rejected before the facet lookup, and a null facet also disables the
    // button rather than throwing.
    if (module != null && !module.isDisposed()) {
      // Dont remove this null check
      JRebelFacet facet = JRebelFacet.getInstance(module);
      return (facet != null && facet.isReadyToRemote());
    }
    return false;
  }

  public void perform(AnActionEvent anActionEvent, Module module) {
    JOptionPane.showMessageDialog(new JFrame(),"Action not implemented");
  }
}
