// Stand-in for the host platform (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package com.intellij.ui.content.impl;

import com.intellij.ui.content.Content;

import javax.swing.JComponent;

public class ContentImpl implements Content {

  private final JComponent component;
  private final String displayName;

  public ContentImpl(JComponent component, String displayName, boolean isLockable) {
    this.component = component;
    this.displayName = displayName;
  }

  public JComponent getComponent() {
    return component;
  }

  public String getDisplayName() {
    return displayName;
  }
}
