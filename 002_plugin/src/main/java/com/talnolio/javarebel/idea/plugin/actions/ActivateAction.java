/*
 * Opens the activation settings dialog in two ways: from the IDE action system through
 * actionPerformed, or from any Swing component through the ActionListener that activate() returns.
 * Both paths go through runAction.
 */
package com.talnolio.javarebel.idea.plugin.actions;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.talnolio.javarebel.idea.plugin.settings.ActivationConfigurable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ActivateAction extends AnAction {

  // Methods

  @Override
  public void actionPerformed(AnActionEvent e) {
    runAction();
  }

  // Private Methods

  private static void runAction() {
    // A new ActivationConfigurable is created on every call; this class caches none.
    ActivationConfigurable activationConfigurable = new ActivationConfigurable();
    activationConfigurable.show();
  }

  // Static Methods

  public static ActionListener activate() {
    return new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        runAction();
      }
    };
  }

}
