/*
 * Settings page backed by an OfflineModeEditor, which is created lazily when the page's component
 * is first requested. isModified, apply and reset forward to that editor, so they expect
 * createComponent to have run first.
 */
package com.talnolio.javarebel.idea.plugin.settings;

import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ConfigurationException;

import javax.swing.Icon;
import javax.swing.JComponent;

import org.jetbrains.annotations.Nls;

public class OfflineModeConfigurable implements Configurable {

  private OfflineModeEditor editor;

  @Nls
  public String getDisplayName() {
    return "Offline Mode";
  }

  public Icon getIcon() {
    return null;
  }

  public String getHelpTopic() {
    return null;
  }

  public JComponent createComponent() {
    return getEditor().getRootComponent();
  }

  public boolean isModified() {
    return editor.isModified();
  }

  public void apply() throws ConfigurationException {
    editor.apply();
  }

  public void reset() {
    editor.reset();
  }

  /**
   * The next createComponent builds a new editor; the closed one stops listening.
   */
  public void disposeUIResources() {
    if (editor != null) {
      editor.dispose();
    }
    editor = null;
  }

  private OfflineModeEditor getEditor()
  {
    // A new editor reads the stored lease duration and the current licensing status when it is
    // built.
    if (editor == null) {
      editor = new OfflineModeEditor();
    }
    return editor;
  }
}
