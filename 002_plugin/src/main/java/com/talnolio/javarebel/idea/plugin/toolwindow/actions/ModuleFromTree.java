/*
 * Contract for resolving a Module from a Tree; ToolWindowAction implements it from the tree's
 * selection.
 */
package com.talnolio.javarebel.idea.plugin.toolwindow.actions;

import com.intellij.openapi.module.Module;
import com.intellij.ui.treeStructure.Tree;

public interface ModuleFromTree {

  Module getModule(Tree tree);

}
