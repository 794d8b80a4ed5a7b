/*
 * A tree node for a module's rebel.xml. It holds that module's RebelXML as its user object and
 * reports existence through RebelXML's cached check. A double click opens the file, generating it
 * first when it is missing. A right click offers a delete action.
 */
package com.talnolio.javarebel.idea.plugin.toolwindow.tree;

import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionPopupMenu;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.module.Module;
import com.intellij.ui.AnActionButton;
import com.talnolio.javarebel.idea.plugin.actions.GenerateRebelAction;
import com.talnolio.javarebel.idea.plugin.toolwindow.ToolWindowActionGroup;
import com.talnolio.javarebel.idea.plugin.xml.RebelXML;

import java.awt.Component;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

import org.zeroturnaround.jrebel.client.stats.TimeAmount;

public class RebelXmlNode extends DefaultMutableTreeNode implements RightClickable, DoubleClickable {

  /**
   * Kept here because the node is never added through DefaultMutableTreeNode.add, so the inherited
   * parent field stays unset.
   */
  private TreeNode parent;
  private Module module;

  public RebelXmlNode(Module module, TreeNode parent) {
    this.parent = parent;
    this.module = module;
    RebelXML rebelXML = RebelXML.getInstance(module);
    setUserObject(rebelXML);
  }

  @Override
  public TreeNode getParent() {
    return parent;
  }

  public RebelXML getRebelXml() {
    return (RebelXML)getUserObject();
  }

  public boolean exists() {
    // Goes through RebelXML.existsInCache with a 500 ms TimeAmount; the renderer calls this on
    // every repaint.
    return RebelXML.getInstance(module).existsInCache(TimeAmount.milliseconds(500L));
  }

  @Override
  public void rightClickAction(Component invoker, JComponent context, MouseEvent mouseEvent) {
    DefaultActionGroup actionGroup = new ToolWindowActionGroup();
    // The cast requires the registered "ToolWindowDeleteRebelxml" action to be an AnActionButton.
    AnActionButton deleteAction = (AnActionButton)ActionManager.getInstance().getAction("ToolWindowDeleteRebelxml");
    // Giving the tree as context lets the action find the selected node it should act on.
    deleteAction.setContextComponent(context);
    actionGroup.add(deleteAction);
    ActionPopupMenu menu = ActionManager.getInstance().createActionPopupMenu("unknown", actionGroup);
    menu.getComponent().show(invoker, mouseEvent.getX(), mouseEvent.getY());
  }

  @Override
  public void doubleClickAction(Component invoker, JComponent context, MouseEvent mouseEvent) {
    boolean exists = RebelXML.getInstance(module).existsInCache(TimeAmount.milliseconds(500L));
    if (!exists) {
      GenerateRebelAction.conditionalGenerate(module);
      // The refresh after generation keeps the next exists() call, and the icon, from reporting
      // the stale answer.
      RebelXML.getInstance(module).existsInCacheRefresh();
    }
    getRebelXml().openFile();
  }

}
