/*
 * A tree node for one module. It has two fixed children: a rebel.xml node first and a remoting
 * node second. getInstance hands out one cached node per module, so the tree and its index lookups
 * compare the same object. A right click opens the tool window's action group as a popup.
 */
package com.talnolio.javarebel.idea.plugin.toolwindow.tree;

import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionPopupMenu;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.util.Disposer;
import com.talnolio.javarebel.idea.plugin.toolwindow.ToolWindowActionGroup;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

public class JRebelModuleNode extends DefaultMutableTreeNode implements RightClickable{
  /**
   * One node per module, kept until the module is disposed, so every tree lookup returns
   * the same instance.
   */
  private static Map<Module, JRebelModuleNode> cache = new HashMap<Module, JRebelModuleNode>();

  /**
   * Replaces DefaultMutableTreeNode's own child list. The three overrides below read from here, so
   * add/insert on the superclass would not show up.
   */
  private ArrayList<TreeNode> children = new ArrayList<TreeNode>();

  private JRebelModuleNode(Module module) {
    super(module);
    // The order fixes the indices: 0 is the rebel.xml node and 1 is the remoting node.
    children.add(new RebelXmlNode(module, this));
    children.add(new RemotingNode(module, this));
  }

  public Module getModule() {
    return (Module)getUserObject();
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

  public static JRebelModuleNode getInstance(final Module module) {
    JRebelModuleNode node = cache.get(module);
    if (node == null) {
      node = new JRebelModuleNode(module);
      cache.put(module, node);
      // Registering the module as the parent disposable removes the cache entry when the module
      // goes away. Without this, the map would keep the node and its module alive.
      Disposer.register(module, new Disposable() {
        public void dispose() {
          cache.remove(module);
        }
      });
    }
    return node;
  }

  @Override
  public void rightClickAction(Component invoker, JComponent component, MouseEvent mouseEvent) {
    DefaultActionGroup actionGroup = new ToolWindowActionGroup();

    // The popup shows the same ToolWindowActionGroup actions as the window, placed at the click
    // coordinates relative to invoker.
    ActionPopupMenu menu = ActionManager.getInstance().createActionPopupMenu("unknown", actionGroup);
    menu.getComponent().show(invoker, mouseEvent.getX(), mouseEvent.getY());
  }
}
