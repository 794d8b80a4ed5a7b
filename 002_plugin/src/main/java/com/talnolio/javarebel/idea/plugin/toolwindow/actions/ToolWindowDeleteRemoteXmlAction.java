/*
 * Deletes the selected module's RemoteXML file. The button is enabled only while that file exists
 * on disk.
 */
package com.talnolio.javarebel.idea.plugin.toolwindow.actions;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.module.Module;
import com.talnolio.javarebel.idea.plugin.xml.RemoteXML;

public class ToolWindowDeleteRemoteXmlAction extends ToolWindowAction {

  public static final String KEY = "ToolWindowDeleteRemotexml";

  public void perform(AnActionEvent anActionEvent, Module module) {
    RemoteXML remoteXml = RemoteXML.getInstance(module);
    // Delete listeners are notified only after delete() has returned.
    remoteXml.delete();
    remoteXml.notifyDeleteListeners();
  }

  @Override
  public boolean isEnabled ( Module module, AnActionEvent e) {
    return RemoteXML.getInstance(module).getFile().exists();
  }
}
