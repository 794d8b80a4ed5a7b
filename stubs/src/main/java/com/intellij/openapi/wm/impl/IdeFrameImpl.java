// Stand-in for the host platform (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package com.intellij.openapi.wm.impl;

import com.intellij.openapi.wm.IdeFrame;

import javax.swing.JComponent;
import javax.swing.JFrame;

/**
 * The host's main window of a project.
 */
public class IdeFrameImpl extends JFrame implements IdeFrame {

  public IdeFrameImpl(String title) {
    super(title);
  }

  public JComponent getComponent() {
    return getRootPane();
  }
}
