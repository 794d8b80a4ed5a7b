/*
 * Base class for tool-window buttons that act on one module chosen in the UI. Running and updating
 * both start by resolving the module from the context component. A Tree is searched from its
 * selected node upward for a module node, a ModuleTable gives its selected module, and any other
 * component gives null. With no module the button is disabled and perform is never called.
 * Otherwise subclasses decide enablement in isEnabled and do the work in perform.
 */
package com.talnolio.javarebel.idea.plugin.toolwindow.actions;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.module.Module;
import com.intellij.ui.AnActionButton;
import com.intellij.ui.treeStructure.Tree;
import com.talnolio.javarebel.idea.plugin.logger.Log;
import com.talnolio.javarebel.idea.plugin.logger.LoggerManager;
import com.talnolio.javarebel.idea.plugin.toolwindow.modulewindow.ModuleTable;
import com.talnolio.javarebel.idea.plugin.toolwindow.tree.JRebelModuleNode;

import javax.swing.tree.TreeNode;

public abstract class ToolWindowAction extends AnActionButton implements ModuleFromTree, ModuleFromJBTable {

  protected static Log log = LoggerManager.getInstance().getLogger("Toolwindow");

  /**
   * Final, so no subclass can skip the null check; perform always receives a non-null module.
   */
  public final void actionPerformed(AnActionEvent anActionEvent) {
    Module module = getModule();
    if (module != null) {
      perform(anActionEvent, module);
    }
  }

  public Module getModule() {
    Object cntx = getContextComponent();
    if (cntx instanceof Tree) {
      return getModule((Tree) cntx);
    } else if (cntx instanceof ModuleTable) {
      return getModule((ModuleTable) cntx);
    }
    return null;
  }

  public Module getModule(ModuleTable table) {
    if(table != null){
      return table.getSelectedModule();
    }
    return null;
  }

  /**
   * A selected module node gives its module directly. Otherwise the parents are walked up to the
   * root, so a node nested under a module node still resolves to that module. No selection, or no
   * module node above it, gives null.
   */
  public Module getModule(Tree tree) {
    if(tree != null) {
      Object ob = tree.getLastSelectedPathComponent();
      if (ob != null && ob instanceof JRebelModuleNode) {
        JRebelModuleNode moduleNode = ((JRebelModuleNode) ob);
        return moduleNode.getModule();
      } else if (ob != null && ob instanceof TreeNode) {
        TreeNode node = (TreeNode) ob;
        while ((node = node.getParent()) != null) {
          if (node instanceof JRebelModuleNode) {
            JRebelModuleNode moduleNode = ((JRebelModuleNode) node);
            return moduleNode.getModule();
          }
        }
      }
    }
    return null;
  }

  public abstract void perform(AnActionEvent anActionEvent, Module module);

  /**
   * Final, so every subclass keeps the same rule: without a module the button is disabled and
   * isEnabled is not consulted.
   */
  public final void updateButton(AnActionEvent e) {
    super.updateButton(e);
    Module module = getModule();
    if (module != null) {
      e.getPresentation().setEnabled(isEnabled(module,e));
    } else {
      e.getPresentation().setEnabled(false);
    }
  }

  public boolean isEnabled ( Module module, AnActionEvent e) {
    return true;
  }
}
