// Stand-in for the host platform (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package com.intellij.openapi.actionSystem;

public abstract class AnAction {

  public abstract void actionPerformed(AnActionEvent e);

  public void update(AnActionEvent e) {
  }
}
