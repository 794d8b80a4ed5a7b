/*
 * Draws a module cell as a panel with the module name on the left and a small count on the right.
 * The count comes from a listener registered on the module's remoting action list. Registration is
 * retried on each paint until the component and its list exist, and after that happens only once.
 * The name label shows a warning icon and tooltip when remoting reports a missing URL, and the
 * module icon otherwise.
 */
package com.talnolio.javarebel.idea.plugin.toolwindow.modulewindow;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.util.IconLoader;
import com.intellij.util.ui.UIUtil;
import com.talnolio.javarebel.idea.plugin.remoting.ActionList;
import com.talnolio.javarebel.idea.plugin.remoting.ActionListListener;
import com.talnolio.javarebel.idea.plugin.remoting.RemotingComponent;
import com.talnolio.javarebel.idea.plugin.remoting.RemotingUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class ModuleRenderer extends DefaultTableCellRenderer {

  public static final Icon MODULE_ICON = IconLoader.findIcon("/actions/module.png");
  public static final Icon WARNING_ICON = IconLoader.findIcon("/general/balloonWarning.png");

  private final Module module;

  private JLabel moduleLabel = new JLabel();
  private JLabel myBundledLabel = new JLabel();
  private JPanel myPanel = new JPanel(new BorderLayout());
  private ActionListListener listener;
  /**
   * Set only after the listener is registered on an action list, so later attempts return early.
   */
  private boolean listenerAdded;

  public ModuleRenderer(Module module) {
    // Must come before addRemotingListener, which would otherwise register a null listener.
    initListener();
    addRemotingListener(module);
    this.module = module;
    moduleLabel.setFont(UIUtil.getLabelFont());
    myBundledLabel.setFont(UIUtil.getLabelFont(UIUtil.FontSize.SMALL));
    myPanel.setBorder(BorderFactory.createEmptyBorder(1, 0, 1, 1));
    moduleLabel.setOpaque(true);
    myPanel.add(moduleLabel, BorderLayout.WEST);
    myPanel.add(myBundledLabel, BorderLayout.EAST);
  }

  private void initListener() {
    this.listener = new ActionListListener() {
      public void listChanged(int files) {
        // Shows the count in brackets when it is positive, so 3 becomes "(3)", while 0 or less
        // clears the text.
        myBundledLabel.setText(files > 0 ? "(" + files + ")" : "");
      }
    };
  }

  private synchronized void addRemotingListener(Module module) {
    if (listenerAdded) {
      return;
    }
    // Either lookup may come back empty; in that case listenerAdded stays false and the next
    // render tries again.
    RemotingComponent component = module.getComponent(RemotingComponent.class);
    if (component != null) {
      ActionList list = component.getActionList();
      if (list != null) {
        list.addListener(listener);
        listenerAdded = true;
      }
    }
  }

  public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column) {
    // The parent call is used only for its colors, which reflect selection and focus; the
    // component it returns is not shown.
    final Component orig = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    moduleLabel.setText(module.getName());
    addRemotingListener(module);
    if (RemotingUtils.getInstance(module).isUrlMissing()) {
      moduleLabel.setIcon(WARNING_ICON);
      myPanel.setToolTipText("Remoting URL missing");
    } else {
      moduleLabel.setIcon(MODULE_ICON);
       myPanel.setToolTipText(null);
    }
    final Color fg = orig.getForeground();
    final Color bg = orig.getBackground();
    // The count is grayed unless the row is selected, in which case it keeps the selection
    // foreground.
    final Color grayedFg = isSelected ? fg : Color.LIGHT_GRAY;

    myPanel.setBackground(bg);
    moduleLabel.setBackground(bg);
    moduleLabel.setForeground(fg);
    myBundledLabel.setForeground(grayedFg);
    return myPanel;
  }
}
