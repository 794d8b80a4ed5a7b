/*
 * Opens the module's RemoteXML file, first generating it through RemotingUtils if it is absent on
 * disk. The open call runs in both cases.
 */
package com.talnolio.javarebel.idea.plugin.toolwindow.actions;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.module.Module;
import com.talnolio.javarebel.idea.plugin.remoting.RemotingUtils;
import com.talnolio.javarebel.idea.plugin.xml.RemoteXML;

import java.io.File;

public class ToolWindowOpenRemoteXml extends ToolWindowAction {

  public static final String KEY = "ToolWindowOpenRemoteXml";

  public void perform(AnActionEvent anActionEvent, Module module) {
    File file = RemoteXML.getInstance(module).getFile();
    if(!file.exists()) {
      RemotingUtils.getInstance(module).generateRemoteXml();
    }
    RemoteXML.getInstance(module).openFile();
  }

}
