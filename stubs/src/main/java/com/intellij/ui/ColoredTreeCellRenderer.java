// Stand-in for the host platform (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package com.intellij.ui;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * A tree cell drawn from the text fragments that customizeCellRenderer appends.
 */
public abstract class ColoredTreeCellRenderer extends DefaultTreeCellRenderer {

  private final StringBuilder text = new StringBuilder();
  private boolean bold;

  public final Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
    super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
    text.setLength(0);
    bold = false;
    setIcon(null);
    customizeCellRenderer(tree, value, selected, expanded, leaf, row, hasFocus);
    setText(text.toString());
    setFont(tree.getFont().deriveFont(bold ? java.awt.Font.BOLD : java.awt.Font.PLAIN));
    return this;
  }

  public abstract void customizeCellRenderer(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus);

  public void append(String fragment, SimpleTextAttributes attributes, boolean isMainText) {
    text.append(fragment);
    // Any bold fragment bolds the whole cell. The platform styles each fragment.
    bold |= attributes.getFontStyle() == java.awt.Font.BOLD;
  }
}
