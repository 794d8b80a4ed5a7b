/*
 * Builds the JRebel tool window panel. It has a toolbar row on top and a scrollable module tree
 * below it. TreeBuilder supplies the tree, a custom renderer draws each node kind with its own
 * label and icon, and a mouse listener hands right clicks and double clicks to nodes that
 * implement RightClickable or DoubleClickable. After the toolbar exists, setContext points the
 * toolbar's tree-aware buttons at the tree, so the order of calls in the constructor matters.
 */
package com.talnolio.javarebel.idea.plugin.toolwindow.tree;

import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.Constraints;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.actionSystem.impl.ActionToolbarImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.IconLoader;
import com.intellij.ui.AnActionButton;
import com.intellij.ui.ColoredTreeCellRenderer;
import com.intellij.ui.SimpleTextAttributes;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.ui.treeStructure.Tree;
import com.intellij.util.ui.UIUtil;
import com.talnolio.javarebel.idea.plugin.toolwindow.ToolWindowActionGroup;
import com.talnolio.javarebel.idea.plugin.toolwindow.actions.ModuleFromTree;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class JRebelStructWindow implements ToolwindowContext {

  public static final Icon MODULE_ICON = IconLoader.findIcon("/actions/module.png");
  public static final Icon XML_ICON = IconLoader.findIcon("/fileTypes/xml.png");
  public static final Icon REMOTING_ICON = IconLoader.findIcon("/icons/zt.png");
  public static final Icon WEB_ICON = IconLoader.findIcon("/general/web.png");

  /**
   * Shown in place of XML_ICON when rebel.xml or rebel-remote.xml is reported missing.
   */
  private static final Icon XML_ICON_DISABLED = IconLoader.getDisabledIcon(XML_ICON);

  private JPanel panel;
  private Tree tree;
  /**
   * This initial group is replaced in createToolbarPanel; from then on it holds the left toolbar's
   * actions, which setContext walks.
   */
  private DefaultActionGroup group = new ToolWindowActionGroup();

  public JRebelStructWindow(Project project) {
    TreeBuilder treeBuilder = new TreeBuilder(project);
    tree = treeBuilder.getOrBuild();
    tree.setCellRenderer(getColoredTreeCellRenderer());
    tree.getEmptyText().setText("No modules");
    tree.setLineStyleAngled();
    // The root is hidden, so module nodes appear as the top level.
    tree.setRootVisible(false);
    tree.addMouseListener(getMouseListener(tree));
    // Single selection keeps getLastSelectedPathComponent in the listener tied to one node.
    tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

    panel = new JPanel();
    panel.setLayout(new BorderLayout());
    panel.add(createToolbarPanel(), BorderLayout.NORTH);
    JBScrollPane scrollPane = new JBScrollPane(tree);
    scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
    scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
    panel.add(scrollPane, BorderLayout.CENTER);
    // Must run after createToolbarPanel, which fills group. Called earlier, it would only walk the
    // initial empty group.
    setContext();
  }

  private JPanel createToolbarPanel() {
    // Both toolbars sit in row 0: the left one has weightx 1 and anchor WEST, so it takes the
    // spare width, and the right one has weightx 0 and anchor EAST.
    JPanel panel = new JPanel(new GridBagLayout());
    group = new DefaultActionGroup();
    // The toolbar is created before its actions are added; the group is read when the toolbar
    // updates, so the later adds still show.
    JComponent toolbar = ActionManager.getInstance().createActionToolbar("unknown", group, true).getComponent();
    group.add(ActionManager.getInstance().getAction("ToolWindowOpenFacet"));
    group.add(ActionManager.getInstance().getAction("ToolWindowOpenRebelXml"));
    group.add(ActionManager.getInstance().getAction("ToolWindowSynchronize"));
    panel.add(toolbar, new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

    DefaultActionGroup rightGroup = new DefaultActionGroup();
    JComponent rToolbar = ActionManager.getInstance().createActionToolbar("unknown", rightGroup, true).getComponent();
    rightGroup.add(ActionManager.getInstance().getAction("ToolWindowOpenSettings"));
    rightGroup.add(ActionManager.getInstance().getAction("com.talnolio.javarebel.idea.plugin.toolwindow.actions.internal.OpenMock"));
    // Constraints.LAST keeps the wizard action at the end of the right group.
    rightGroup.add(ActionManager.getInstance().getAction("com.talnolio.javarebel.idea.plugin.external.WizardAction"), Constraints.LAST); //Wizard
    // The wrap policy can only be set on the concrete ActionToolbarImpl, so other toolbar types
    // keep their default.
    if (rToolbar instanceof ActionToolbarImpl) {
      ((ActionToolbarImpl)rToolbar).setLayoutPolicy(ActionToolbarImpl.WRAP_LAYOUT_POLICY);
    }
    panel.add(rToolbar, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    // Draws a 1 pixel line under the toolbar row only.
    panel.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, UIUtil.getBorderColor()));
    return panel;
  }

  @Override
  public void setContext() {
    // Only actions that are both ModuleFromTree and AnActionButton get the tree as context; other
    // toolbar actions are skipped.
    for (AnAction action : group.getChildren(null)) {
      if ((action instanceof ModuleFromTree) && (action instanceof AnActionButton)) {
        ((AnActionButton)action).setContextComponent(tree);
      }
    }
  }

  private MouseListener getMouseListener(final Tree tree) {
    return new MouseAdapter() {

      @Override
      public void mouseClicked(MouseEvent e) {
        // Acts on the current selection; a right click on a row first selects that row.
        if (SwingUtilities.isRightMouseButton(e)) {
          // A right click on empty space gives a null path; the old selection then stays, and the
          // popup is for that node.
          TreePath path = tree.getPathForLocation(e.getX(), e.getY());
          if (path != null) {
            tree.setSelectionPath(path);
          }
        }
        // Read after the right-click selection step, so a right click on a row acts on that row.
        Object object = tree.getLastSelectedPathComponent();
        if (object instanceof RightClickable) {
          if (SwingUtilities.isRightMouseButton(e)) {
            ((RightClickable)object).rightClickAction(panel, tree, e);
          }
        }

        // A double click dispatches only for the left button, and only to nodes that implement
        // DoubleClickable.
        if (e.getClickCount() == 2) {
          if (SwingUtilities.isLeftMouseButton(e)) {
            if (object instanceof DoubleClickable) {
              ((DoubleClickable)object).doubleClickAction(panel, tree, e);
            }
          }
        }
      }
    };
  }

  public JPanel getPanel() {
    return panel;
  }

  public TreeCellRenderer getColoredTreeCellRenderer() {
    return new ColoredTreeCellRenderer() {
      // Declared but never read in the renderer shown here.
      private String lastUrl;

      // Each node class gets its own label and icon; a value of any other type is left with no
      // text or icon.
      public void customizeCellRenderer(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        String suffix = " (not present)";
        if (value instanceof JRebelModuleNode) {
          JRebelModuleNode node = (JRebelModuleNode)value;
          setIcon(MODULE_ICON);
          // Module names are bold to set them apart from their child entries.
          append(node.getModule().getName(), SimpleTextAttributes.REGULAR_BOLD_ATTRIBUTES, true);
        } else  if (value instanceof RebelXmlNode) {
          RebelXmlNode node = (RebelXmlNode)value;
          append("rebel.xml", SimpleTextAttributes.REGULAR_ATTRIBUTES, true);
          // exists() goes through the per-module cached check, so the icon can lag a file change
          // briefly.
          if (!node.exists()) {
            setIcon(XML_ICON_DISABLED);
          } else {
            setIcon(XML_ICON);
          }
        }
        else  if (value instanceof RemotingNode) {
          RemotingNode node = (RemotingNode)value;
          append("JRebel Remoting", SimpleTextAttributes.REGULAR_ATTRIBUTES, true);
          setIcon(REMOTING_ICON);
        }
        else  if (value instanceof UrlNode) {
          UrlNode node = (UrlNode)value;
          // When a UrlNode has no URL, the row shows a placeholder text instead of an empty label.
          append((node.getUrl() != null) ? node.getUrl() : "URL missing!", SimpleTextAttributes.REGULAR_ATTRIBUTES, true);
          setIcon(WEB_ICON);
        }
        else  if (value instanceof RemoteXmlNode) {
          RemoteXmlNode node = (RemoteXmlNode)value;
          append("rebel-remote.xml", SimpleTextAttributes.REGULAR_ATTRIBUTES, true);
          if (!node.exists()) {
            setIcon(XML_ICON_DISABLED);
          } else {
            setIcon(XML_ICON);
          }
        }
      }
    };
  }
}
