/*
 * Draws the remoting column as a cloud icon on a label instead of text. A true value shows the
 * normal icon and false shows its disabled variant. The background follows the list selection
 * colours.
 */
package com.talnolio.javarebel.idea.plugin.toolwindow.modulewindow;

import com.intellij.openapi.util.IconLoader;
import com.intellij.util.ui.UIUtil;

import java.awt.Color;
import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class RemotingRenderer extends DefaultTableCellRenderer {

  public static final Icon CLOUD_ICON = IconLoader.findIcon("/icons/remoting.png");
  /**
   * Derived from CLOUD_ICON, so both icons stay in step.
   */
  public static final Icon CLOUD_DISABLED_ICON = IconLoader.getDisabledIcon(CLOUD_ICON);

  /**
   * Returned in place of this renderer itself, so only the icon appears in the cell.
   */
  private JLabel iconLabel = new JLabel();

  public RemotingRenderer() {
    // Must be opaque, or the background set below would not be painted.
    iconLabel.setOpaque(true);
    repaint();
  }

  @Override
  public Component getTableCellRendererComponent(JTable table,
                                                 Object value,
                                                 boolean isSelected,
                                                 boolean hasFocus,
                                                 int row,
                                                 int column) {
    // The superclass call still runs its usual setup, but its own component is not returned.
    super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

    Color bg;
    if (isSelected) {
      bg = UIUtil.getListSelectionBackground();
    } else {
      bg = UIUtil.getListBackground();
    }
    iconLabel.setBackground(bg);
    // The cast and unboxing require a non-null Boolean value.
    Icon icon = ((Boolean)value) ? RemotingRenderer.CLOUD_ICON : RemotingRenderer.CLOUD_DISABLED_ICON;
    iconLabel.setIcon(icon);
    // The same icon is set as the disabled icon, so a disabled label still shows the chosen state.
    iconLabel.setDisabledIcon(icon);
    return iconLabel;
  }

}
