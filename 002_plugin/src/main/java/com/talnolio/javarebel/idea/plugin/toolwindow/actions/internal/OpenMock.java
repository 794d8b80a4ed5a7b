/*
 * Opens the mock-notification test form in a new standalone window for the project of the
 * triggering action, sizing the frame to the form's preferred size.
 */
package com.talnolio.javarebel.idea.plugin.toolwindow.actions.internal;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;

import javax.swing.JFrame;

public class OpenMock extends AnAction {

  public static final String KEY = "com.talnolio.javarebel.idea.plugin.toolwindow.actions.internal.OpenMock";

  public void actionPerformed(AnActionEvent event) {
    JFrame frame = new JFrame();
    frame.add(new MockNotificationsForm(event.getProject()).getRootComponent());
    frame.pack();
    frame.setVisible(true);
  }

}
