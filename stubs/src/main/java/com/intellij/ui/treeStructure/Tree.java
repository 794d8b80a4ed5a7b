// Stand-in for the host platform (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package com.intellij.ui.treeStructure;

import com.intellij.util.ui.StatusText;

import javax.swing.JTree;
import javax.swing.tree.TreeNode;

public class Tree extends JTree {

  /**
   * Never painted here, unlike the platform's.
   */
  private final StatusText emptyText = new StatusText();

  public Tree(TreeNode root) {
    super(root);
  }

  public StatusText getEmptyText() {
    return emptyText;
  }

  public void setLineStyleAngled() {
    putClientProperty("JTree.lineStyle", "Angled");
  }
}
