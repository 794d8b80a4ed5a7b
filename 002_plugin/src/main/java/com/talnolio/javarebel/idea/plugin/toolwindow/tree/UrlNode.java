/*
 * Tree node for one module that shows the URL from the module's facet and offers facet actions on
 * double and right clicks. It keeps its parent in its own field, which getParent returns instead
 * of the link that DefaultMutableTreeNode manages. getUrl reads the URL from the facet on every
 * call. When the URL differs from the last one seen, it refreshes the row sizes of the project's
 * shared tree so the new text is laid out.
 */
package com.talnolio.javarebel.idea.plugin.toolwindow.tree;

import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionPopupMenu;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.module.Module;
import com.intellij.ui.AnActionButton;
import com.talnolio.javarebel.idea.plugin.actions.JRebelFacetAction;
import com.talnolio.javarebel.idea.plugin.facet.JRebelFacet;

import java.awt.Component;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

public class UrlNode extends DefaultMutableTreeNode implements RightClickable, DoubleClickable {
  private final Module module;
  private String lastUrl;
  private TreeNode parent;

  public UrlNode(final Module module, TreeNode parent) {
    this.parent = parent;
    this.module = module;
  }

  @Override
  public TreeNode getParent() {
    return parent;
  }

  public String getUrl() {
    final JRebelFacet facet = JRebelFacet.getInstance(module);
    if (facet != null) {
      String url = facet.getConfigurationProxy().getUrl();
      // The first non-null read only records the URL, so it triggers no refresh. For example, with
      // lastUrl null and url "a", lastUrl becomes "a" and "a" is returned. A later "b" then causes
      // a refresh.
      if (lastUrl == null) {
        lastUrl = url;
      }

      if (lastUrl != null && !lastUrl.equals(url)) {
        // refresh sizes
        lastUrl = url;
        TreeUtil.refreshNodeSizes(new TreeBuilder(module.getProject()).getOrBuild());
      }
      return url;
    }
    return null;
  }

  @Override
  public void doubleClickAction(Component invoker, JComponent context, MouseEvent e) {
    JRebelFacetAction.createAndOpenFacet(module);
  }
  
  /**
   * The registered action is cast to AnActionButton so it can be given the component the popup
   * belongs to.
   */
  private void addAction(DefaultActionGroup group, JComponent context, String key) {
    AnActionButton action = (AnActionButton) ActionManager.getInstance().getAction(key);
    action.setContextComponent(context);
    group.add(action);
  }

  @Override
  public void rightClickAction(Component invoker, JComponent context, MouseEvent e) {
    DefaultActionGroup group = new DefaultActionGroup();
    addAction(group, context, "ToolWindowOpenFacet");
    addAction(group, context, "ToolWindowSynchronize");    
    ActionPopupMenu menu = ActionManager.getInstance().createActionPopupMenu("unknown", group);
    menu.getComponent().show(invoker, e.getX(), e.getY());
  }
}
