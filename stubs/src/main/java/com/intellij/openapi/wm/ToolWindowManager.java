// Stand-in for the host platform (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package com.intellij.openapi.wm;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.MessageType;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Balloons of tool windows: a message dialog over the project frame.
 */
public class ToolWindowManager {

  private final Project project;

  private ToolWindowManager(Project project) {
    this.project = project;
  }

  public static ToolWindowManager getInstance(Project project) {
    return new ToolWindowManager(project);
  }

  public void notifyByBalloon(final String toolWindowId, final MessageType type, final String text) {
    System.out.println("[" + toolWindowId + "] " + text);
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        // This shows a modal dialog, where the platform shows a non-blocking balloon.
        JOptionPane.showMessageDialog(WindowManager.getInstance().getFrame(project), text, toolWindowId, type.getOptionPaneType());
      }
    });
  }
}
