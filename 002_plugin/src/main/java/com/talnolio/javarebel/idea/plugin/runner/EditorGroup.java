package com.talnolio.javarebel.idea.plugin.runner;

import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.options.SettingsEditorGroup;

import javax.swing.JComponent;

/**
 * A runner's settings editor made of a group of editors; it hands everything on to the group.
 */
public class EditorGroup<T> extends SettingsEditor<T> {

  private final SettingsEditorGroup<T> group;

  public EditorGroup(SettingsEditorGroup<T> group) {
    this.group = group;
  }

  @Override
  protected void resetEditorFrom(T s) {
    group.resetFrom(s);
  }

  @Override
  protected void applyEditorTo(T s) throws ConfigurationException {
    // A ConfigurationException from any editor in the group propagates, so one invalid field stops
    // the apply.
    group.applyTo(s);
  }

  @Override
  protected JComponent createEditor() {
    // The group's component is used as this editor's UI.
    return group.getComponent();
  }
}
