// Stand-in for the host platform (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package com.intellij.openapi.actionSystem.impl;

import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionToolbar;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.actionSystem.Separator;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.Timer;

/**
 * A row of buttons, one per action of the group; twice a second it picks up added actions and
 * asks each action whether it is enabled.
 */
public class ActionToolbarImpl extends JPanel implements ActionToolbar {

  public static final int WRAP_LAYOUT_POLICY = 1;

  private final ActionGroup group;
  private AnAction[] shown = new AnAction[0];
  private JButton[] buttons = new JButton[0];

  public ActionToolbarImpl(ActionGroup group) {
    super(new FlowLayout(FlowLayout.LEFT, 2, 2));
    this.group = group;
    new Timer(500, new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        refresh();
      }
    }).start();
    refresh();
  }

  public JComponent getComponent() {
    return this;
  }

  /**
   * The policy is ignored here; IntelliJ's toolbar lays out by it.
   */
  public void setLayoutPolicy(int policy) {
  }

  /** Rebuilds the buttons when the group changed, then updates their state. */
  public void refresh() {
    AnAction[] children = group.getChildren(null);
    if (!Arrays.equals(children, shown)) {
      removeAll();
      shown = children;
      buttons = new JButton[children.length];
      for (int i = 0; i < children.length; i++) {
        final AnAction action = children[i];
        if (action instanceof Separator) {
          add(new JSeparator(SwingConstants.VERTICAL));
          continue;
        }
        JButton button = new JButton(ActionManager.getInstance().getText(action));
        button.setToolTipText(action.getTemplatePresentation().getDescription());
        button.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            AnActionEvent event = event(action);
            action.update(event);
            if (event.getPresentation().isEnabled()) {
              action.actionPerformed(event);
            }
          }
        });
        buttons[i] = button;
        add(button);
      }
      revalidate();
      repaint();
    }
    for (int i = 0; i < shown.length; i++) {
      if (buttons[i] != null) {
        AnActionEvent event = event(shown[i]);
        shown[i].update(event);
        buttons[i].setEnabled(event.getPresentation().isEnabled());
        buttons[i].setVisible(event.getPresentation().isVisible());
      }
    }
  }

  /**
   * Events carry an empty data context, so getProject() gives null; IntelliJ gives the toolbar
   * component's context.
   */
  private static AnActionEvent event(AnAction action) {
    Presentation presentation = action.getTemplatePresentation().clone();
    return new AnActionEvent(DataContext.EMPTY_CONTEXT, presentation);
  }
}
