// Stand-in for the host platform (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package com.intellij.ui.components.panels;

import java.awt.LayoutManager;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class NonOpaquePanel extends JPanel {

  public NonOpaquePanel(LayoutManager layout) {
    super(layout);
    setOpaque(false);
  }

  public static void setTransparent(JComponent component) {
    component.setOpaque(false);
  }
}
