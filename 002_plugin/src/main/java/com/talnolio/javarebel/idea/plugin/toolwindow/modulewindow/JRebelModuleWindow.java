/*
 * Builds the module tool window: a table of project modules under a two-part toolbar, with
 * keyboard shortcuts registered on the table. The constructor creates the model and table, adds
 * the toolbar, wraps the table in a vertically scrolling pane, binds Enter, Space and F4, and then
 * points the toolbar actions at the table. That last step uses the action group created while
 * building the toolbar, so createToolbarPanel must run before setContext. Each shortcut acts on
 * the selected module and does nothing without a selection, except that Space still repaints.
 */
package com.talnolio.javarebel.idea.plugin.toolwindow.modulewindow;

import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonShortcuts;
import com.intellij.openapi.actionSystem.Constraints;
import com.intellij.openapi.actionSystem.CustomShortcutSet;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.actionSystem.impl.ActionToolbarImpl;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.ui.AnActionButton;
import com.intellij.ui.components.JBScrollPane;
import com.talnolio.javarebel.idea.plugin.actions.GenerateRebelAction;
import com.talnolio.javarebel.idea.plugin.actions.JRebelFacetAction;
import com.talnolio.javarebel.idea.plugin.remoting.RemotingUtils;
import com.talnolio.javarebel.idea.plugin.toolwindow.actions.ModuleFromJBTable;
import com.talnolio.javarebel.idea.plugin.toolwindow.tree.ToolwindowContext;
import com.talnolio.javarebel.idea.plugin.xml.RebelXML;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;

public class JRebelModuleWindow implements ToolwindowContext {

  public JPanel panel = new JPanel();
  private DefaultActionGroup group;
  /**
   * Shared by the scroll pane, the key bindings and the toolbar actions that receive it as their
   * context component.
   */
  private ModuleTable table;

  public JRebelModuleWindow(Project project) {
    ModuleTableModel model = new ModuleTableModel(project);
    table = new ModuleTable(model);

    panel.setLayout(new BorderLayout());

    panel.add(createToolbarPanel(), BorderLayout.NORTH);

    JBScrollPane pane = new JBScrollPane(table);
    // Horizontal scrolling is off, so the columns are fitted to the window width.
    pane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    pane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
    panel.add(pane, BorderLayout.CENTER);

    bindEnterKeyToTable(table);
    bindSpaceKeyToTable(table);
    bindF4KeyToTable(table);
    setContext();
  }

  private JPanel createToolbarPanel() {
    JPanel panel = new JPanel(new GridBagLayout());

    group = new DefaultActionGroup();
    JComponent toolbar = ActionManager.getInstance().createActionToolbar("unknown", group, true).getComponent();

    group.add(ActionManager.getInstance().getAction("ToolWindowOpenFacet"));
    group.add(ActionManager.getInstance().getAction("ToolWindowOpenRebelXml"));
    group.add(ActionManager.getInstance().getAction("ToolWindowSynchronize"));
    // A weightx of 1 lets this left toolbar take the spare width, which pushes the settings
    // toolbar to the east edge.
    panel.add(toolbar, new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
      new Insets(0, 0, 0, 0), 0, 0));

    DefaultActionGroup rGroup = new DefaultActionGroup();
    JComponent rToolbar = ActionManager.getInstance().createActionToolbar("unknown", rGroup, true).getComponent();
    // Settings gets a separate group so that it sits alone at the right end.
    rGroup.add(ActionManager.getInstance().getAction("ToolWindowOpenSettings"), Constraints.LAST);
    if ((Object) rToolbar instanceof ActionToolbarImpl) ((ActionToolbarImpl) (Object) rToolbar).setLayoutPolicy(1);
    panel.add(rToolbar, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE,
      new Insets(0, 0, 0, 0), 0, 0));

    return panel;
  }

  public void setContext() {
    // Only actions that are both ModuleFromJBTable and AnActionButton receive the table; other
    // members of the group are left alone.
    for(AnAction action: group.getChildren(null)) {
      if (action instanceof ModuleFromJBTable && action instanceof AnActionButton) {
        ((AnActionButton) action).setContextComponent(table);
      }
    }
  }

  public JPanel getPanel() {
    return panel;
  }

  @SuppressWarnings("unchecked")
  public void bindEnterKeyToTable(final ModuleTable table) {
    new AnAction() {
      public void actionPerformed(AnActionEvent anActionEvent) {
        // Enter opens or creates the facet for the selected module, and nothing happens without a
        // selection.
        if (table.getSelectedModule() == null) return;
        JRebelFacetAction.createAndOpenFacet(table.getSelectedModule());
      }
    }.registerCustomShortcutSet(CommonShortcuts.ENTER, table);
  }

  @SuppressWarnings("unchecked")
  public void bindSpaceKeyToTable(final ModuleTable table) {
    new AnAction() {
      public void actionPerformed(AnActionEvent anActionEvent) {
        Module m = table.getSelectedModule();
        if (m != null) {
          // Space decides by checking the file on disk rather than the cache: an existing file
          // leads to disabling JRebel, a missing one to generating it. The cache is then refreshed
          // and the panel repainted so the enabled column shows the new state.
          if (RebelXML.getInstance(m).getFile().exists()) {
            RemotingUtils.getInstance(m).disableJRebel();
          } else {
            GenerateRebelAction.generateIfChanged(m, false);
          }
          RebelXML.getInstance(m).existsInCacheRefresh();
        }
        JRebelModuleWindow.this.panel.repaint();
      }
    }.registerCustomShortcutSet(new CustomShortcutSet(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0)), table);
  }

  @SuppressWarnings("unchecked")
  public void bindF4KeyToTable(final ModuleTable table) {
    new AnAction() {
      public void actionPerformed(AnActionEvent anActionEvent) {
        if (table.getSelectedModule() == null) return;
        // F4 uses the one-argument generateIfChanged, unlike Space and the enabled column, which
        // both pass false.
        GenerateRebelAction.generateIfChanged(table.getSelectedModule());
      }
    }.registerCustomShortcutSet(new CustomShortcutSet(KeyStroke.getKeyStroke(KeyEvent.VK_F4, 0)) ,table);
  }

}
