// Stand-in for the host platform (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package com.intellij.debugger.impl;

import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JLabel;
import javax.swing.JTextField;

/** The debug runner's settings page: the debug port. */
public class GenericDebuggerParametersRunnerConfigurable extends SettingsEditor<GenericDebuggerRunnerSettings> {

  private final JTextField port = new JTextField(6);

  public GenericDebuggerParametersRunnerConfigurable(Project project) {
  }

  protected void resetEditorFrom(GenericDebuggerRunnerSettings settings) {
    port.setText(settings.DEBUG_PORT);
  }

  protected void applyEditorTo(GenericDebuggerRunnerSettings settings) {
    settings.DEBUG_PORT = port.getText();
  }

  protected JComponent createEditor() {
    JPanel panel = new JPanel();
    panel.add(new JLabel("Debug port:"));
    panel.add(port);
    return panel;
  }
}
