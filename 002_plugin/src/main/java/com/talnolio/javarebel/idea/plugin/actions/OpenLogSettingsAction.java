/*
 * Handles the action by building a LoggerPanel for the event's project and passing it to a
 * StyledDialog, with that project's IDE frame as parent and a fixed title. The dialog instance is
 * not stored anywhere.
 */
package com.talnolio.javarebel.idea.plugin.actions;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.wm.WindowManager;
import com.talnolio.javarebel.idea.plugin.logger.LoggerPanel;
import com.talnolio.javarebel.idea.plugin.notifications.StyledDialog;

public class OpenLogSettingsAction extends AnAction {

  @Override
  public void actionPerformed(AnActionEvent e) {

    LoggerPanel panel = new LoggerPanel(e.getProject());

    new StyledDialog(
        WindowManager.getInstance().getIdeFrame(e.getProject()).getComponent(),
        panel,
        "JRebel IDEA logging settings");
  }

}
