/*
 * A root tree node whose children are the project's modules, looked up from ModuleManager on every
 * call. Child nodes come from JRebelModuleNode.getInstance, so the same module always yields the
 * same node object. There is no stored child list, so the tree follows module changes without
 * rebuilding the root.
 */
package com.talnolio.javarebel.idea.plugin.toolwindow.tree;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;

import java.util.Enumeration;

import javax.swing.tree.TreeNode;

public class JRebelTreeRootNode implements TreeNode {

  private Project project;

  public JRebelTreeRootNode(Project project) {
    this.project = project;
  }

  @Override
  public TreeNode getChildAt(int childIndex) {
    // The index refers to the current module array. It stays valid only while the module list and
    // its order are the same as when the index was obtained.
    return JRebelModuleNode.getInstance(getAvailableModules()[childIndex]);
  }

  @Override
  public int getChildCount() {
    return getAvailableModules().length;
  }

  @Override
  public TreeNode getParent() {
    return null;
  }

  @Override
  public int getIndex(TreeNode node) {
    // A linear search over the current modules, comparing by module. Any other node kind, or a
    // module no longer present, gives -1.
    if (node instanceof JRebelModuleNode) {
      JRebelModuleNode n = (JRebelModuleNode)node;
      Module[] modules = getAvailableModules();
      for (int i = 0; i < modules.length; i++) {
        if (n.getModule().equals(modules[i])) {
          return i;
        }
      }
    }
    return -1;
  }

  @Override
  public boolean getAllowsChildren() {
    return true;
  }

  @Override
  public boolean isLeaf() {
    return false;
  }

  @Override
  public Enumeration children() {
    return null;
  }

  public Module[] getAvailableModules() {
    return ModuleManager.getInstance(project).getModules();
  }


}
