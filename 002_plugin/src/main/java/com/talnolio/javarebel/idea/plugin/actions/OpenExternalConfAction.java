/*
 * Declares an IDE action with a logger and a public string KEY holding the class's fully qualified
 * name; its action handler has an empty body.
 */
package com.talnolio.javarebel.idea.plugin.actions;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.talnolio.javarebel.idea.plugin.logger.Log;
import com.talnolio.javarebel.idea.plugin.logger.LoggerManager;

public class OpenExternalConfAction extends AnAction {

  private static Log log = LoggerManager.getInstance().getLogger("Intellij UI");

  public static final String KEY = "com.talnolio.javarebel.idea.plugin.actions.OpenExternalConfAction";

  @Override
  public void actionPerformed(AnActionEvent anActionEvent) {
  }

}
