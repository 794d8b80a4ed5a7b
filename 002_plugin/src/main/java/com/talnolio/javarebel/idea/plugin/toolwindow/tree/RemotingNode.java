/*
 * A tree node for a module's remoting setup. Its children are a rebel-remote.xml node, always
 * first, and a URL node when remoting is enabled and the module has a JRebel facet. Like the
 * module node, it keeps its own child list and overrides the child accessors to read it. A right
 * click shows synchronize, force synchronize and restart actions bound to the tree.
 */
package com.talnolio.javarebel.idea.plugin.toolwindow.tree;

import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionPopupMenu;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.module.Module;
import com.intellij.ui.AnActionButton;
import com.talnolio.javarebel.idea.plugin.facet.JRebelFacet;
import com.talnolio.javarebel.idea.plugin.remoting.RemotingUtils;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JComponent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

public class RemotingNode extends DefaultMutableTreeNode implements RightClickable {

  private Module module;
  /**
   * Index 0 is always the RemoteXmlNode, added in the constructor; URL nodes only ever follow it.
   */
  private ArrayList<TreeNode> children = new ArrayList<TreeNode>();
  private TreeNode parent;

  public RemotingNode(Module module, TreeNode parent) {
    this.parent = parent;
    this.module = module;
    children.add(new RemoteXmlNode(module, this));
    refreshUrl();
  }

  /**
   * When remoting is disabled, the list is left untouched, so an earlier UrlNode stays. When it is
   * enabled, old URL nodes are removed before one is added, so there is at most one.
   */
  public void refreshUrl(){
    if (RemotingUtils.getInstance(module).isRemotingEnabled()) {
      removeAllUrlNodes();
      JRebelFacet notJavaFacet = JRebelFacet.getInstance(module);
      // With no facet, the URL nodes are still removed but none is added.
      if (notJavaFacet != null) {
       children.add(new UrlNode(module, this));
      }
    }
  }

  private void removeAllUrlNodes(){
    // Removing through the iterator avoids the ConcurrentModificationException that
    // children.remove would cause during iteration.
    Iterator<TreeNode> i = children.iterator();
    TreeNode next = null;
    while (i.hasNext()) {
      next = i.next();
      if (next instanceof UrlNode) {
        i.remove();
      }
    }
  }
  
  @Override
  public int getChildCount() {
    return children.size();
  }

  @Override
  public TreeNode getChildAt(int index) {
    return children.get(index);
  }

  @Override
  public int getIndex(TreeNode node) {
    return children.indexOf(node);
  }

  @Override
  public TreeNode getParent() {
    return parent;
  }

  @Override
  public void rightClickAction(Component invoker, JComponent context, MouseEvent mouseEvent) {
    DefaultActionGroup actionGroup = new DefaultActionGroup();
    addAction(actionGroup, context, "ToolWindowSynchronize");
    addAction(actionGroup, context, "ToolWindowForceSynchronize");
    addAction(actionGroup, context, "ToolWindowRestartRemoting");
    ActionPopupMenu menu = ActionManager.getInstance().createActionPopupMenu("unknown", actionGroup);

    menu.getComponent().show(invoker, mouseEvent.getX(), mouseEvent.getY());
  }

  private void addAction(DefaultActionGroup actionGroup, JComponent context, String actionName) {
    // The cast requires each named action to be registered as an AnActionButton.
    AnActionButton action = (AnActionButton)ActionManager.getInstance().getAction(actionName);
    // The tree is set as context so the action can resolve the selected module.
    action.setContextComponent(context);
    actionGroup.add(action);
  }

}
