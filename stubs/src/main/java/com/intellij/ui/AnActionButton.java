// Stand-in for the host platform (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package com.intellij.ui;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;

import javax.swing.JComponent;

/**
 * An action of a tool window's toolbar that knows the component it works on.
 */
public abstract class AnActionButton extends AnAction {

  private JComponent contextComponent;

  public JComponent getContextComponent() {
    return contextComponent;
  }

  public void setContextComponent(JComponent contextComponent) {
    this.contextComponent = contextComponent;
  }

  public void updateButton(AnActionEvent e) {
  }

  public final void update(AnActionEvent e) {
    updateButton(e);
  }
}
