/*
 * Deletes the selected module's RebelXML file. The button is enabled only while that file exists
 * on disk.
 */
package com.talnolio.javarebel.idea.plugin.toolwindow.actions;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.module.Module;
import com.talnolio.javarebel.idea.plugin.xml.RebelXML;

public class ToolWindowDeleteRebelXmlAction extends ToolWindowAction {

  public static final String KEY = "ToolWindowDeleteRebelxml";

  public void perform(AnActionEvent anActionEvent, Module module) {
      RebelXML rebelXml = RebelXML.getInstance(module);
      // Delete listeners are notified only after delete() has returned.
      rebelXml.delete();
      rebelXml.notifyDeleteListeners();
  }

  @Override
  public boolean isEnabled ( Module module, AnActionEvent e) {
    return RebelXML.getInstance(module).getFile().exists();
  }
}
