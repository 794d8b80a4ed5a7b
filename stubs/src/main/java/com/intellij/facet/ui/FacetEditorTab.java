// Stand-in for the host platform (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package com.intellij.facet.ui;

import com.intellij.openapi.options.ConfigurationException;

import javax.swing.JComponent;

public abstract class FacetEditorTab {

  public abstract String getDisplayName();

  public abstract JComponent createComponent();

  public abstract boolean isModified();

  public void apply() throws ConfigurationException {
  }

  public abstract void reset();

  public abstract void disposeUIResources();
}
