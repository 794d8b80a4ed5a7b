/*
 * A tree node for a module's rebel-remote.xml, holding its RemoteXML as user object. It follows
 * the same pattern as the rebel.xml node: exists() asks RemoteXML's cached check with a 500 ms
 * time amount. A double click generates the file through RemotingUtils when it is missing and then
 * opens it. A right click shows open and delete actions bound to the tree.
 */
package com.talnolio.javarebel.idea.plugin.toolwindow.tree;

import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionPopupMenu;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.module.Module;
import com.intellij.ui.AnActionButton;
import com.talnolio.javarebel.idea.plugin.remoting.RemotingUtils;
import com.talnolio.javarebel.idea.plugin.xml.RemoteXML;

import java.awt.Component;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

import org.zeroturnaround.jrebel.client.stats.TimeAmount;

public class RemoteXmlNode extends DefaultMutableTreeNode implements RightClickable, DoubleClickable {

  /**
   * Explicit parent, because the remoting node adds this node to its own list instead of calling
   * DefaultMutableTreeNode.add.
   */
  private TreeNode parent;
  private Module module;

  public RemoteXmlNode(Module module, TreeNode parent) {
    this.module = module;
    this.parent = parent;
    RemoteXML remoteXml = RemoteXML.getInstance(module);
    setUserObject(remoteXml);
  }

  @Override
  public TreeNode getParent() {
    return parent;
  }

  public RemoteXML getRemoteXml() {
    return (RemoteXML)getUserObject();
  }

  public boolean exists() {
    return RemoteXML.getInstance(module).existsInCache(TimeAmount.milliseconds(500L));
  }

  @Override
  public void doubleClickAction(Component invoker, JComponent context, MouseEvent mouseEvent) {
    boolean exists = RemoteXML.getInstance(module).existsInCache(TimeAmount.milliseconds(500L));
    if (!exists) {
      RemotingUtils.getInstance(module).generateRemoteXml();
      // Refreshing the cache right after generating means the rendering does not keep showing the
      // file as missing.
      RemoteXML.getInstance(module).existsInCacheRefresh();
    }
    getRemoteXml().openFile();
  }

  @Override
  public void rightClickAction(Component invoker, JComponent context, MouseEvent mouseEvent) {
    // A plain group here holds only the two actions added below.
    DefaultActionGroup actionGroup = new DefaultActionGroup();
    // Both casts require the registered actions to be AnActionButtons so a context component can
    // be set.
    AnActionButton action = ((AnActionButton)ActionManager.getInstance().getAction("ToolWindowOpenRemoteXml"));
    action.setContextComponent(context);
    actionGroup.add(action);

    action = ((AnActionButton)ActionManager.getInstance().getAction("ToolWindowDeleteRemotexml"));
    action.setContextComponent(context);
    actionGroup.add(action);
    ActionPopupMenu menu = ActionManager.getInstance().createActionPopupMenu("unknown", actionGroup);

    menu.getComponent().show(invoker, mouseEvent.getX(), mouseEvent.getY());
  }
}
