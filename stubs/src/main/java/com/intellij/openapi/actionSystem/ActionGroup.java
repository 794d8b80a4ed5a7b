// Stand-in for the host platform (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package com.intellij.openapi.actionSystem;

public abstract class ActionGroup extends AnAction {

  public abstract AnAction[] getChildren(AnActionEvent e);

  public void actionPerformed(AnActionEvent e) {
  }
}
