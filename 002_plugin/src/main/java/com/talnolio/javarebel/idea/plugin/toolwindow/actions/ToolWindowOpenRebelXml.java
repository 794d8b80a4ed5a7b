/*
 * Opens the module's RebelXML file when existsInCacheRefresh reports that it exists. Otherwise it
 * calls generateIfChanged instead and does not open the file in this call.
 */
package com.talnolio.javarebel.idea.plugin.toolwindow.actions;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.module.Module;
import com.talnolio.javarebel.idea.plugin.actions.GenerateRebelAction;
import com.talnolio.javarebel.idea.plugin.xml.RebelXML;

public class ToolWindowOpenRebelXml extends ToolWindowAction {

  public static final String KEY = "ToolWindowOpenRebelXml";

  public void perform(AnActionEvent anActionEvent, Module module) {
    if (!RebelXML.getInstance(module).existsInCacheRefresh()) {
      GenerateRebelAction.generateIfChanged(module);
    } else {
      RebelXML.getInstance(module).openFile();
    }
  }

}
