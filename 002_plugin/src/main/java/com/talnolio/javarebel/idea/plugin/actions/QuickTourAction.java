/*
 * Starts the quick tour by constructing a Tour each time the action fires. The instance is not
 * kept, so all of the tour's work happens inside Tour's constructor.
 */
package com.talnolio.javarebel.idea.plugin.actions;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.talnolio.javarebel.idea.plugin.logger.Log;
import com.talnolio.javarebel.idea.plugin.logger.LoggerManager;
import com.talnolio.javarebel.idea.plugin.quicktour.Tour;

public class QuickTourAction extends AnAction {

  Log log = LoggerManager.getInstance().getLogger("Quick tour");

  public void actionPerformed(AnActionEvent e) {
    new Tour();
  }

}
