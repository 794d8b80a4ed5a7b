package com.talnolio.javarebel.idea.plugin.toolwindow.tree;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.ui.treeStructure.Tree;

import java.util.HashMap;

import javax.swing.tree.TreeNode;

/**
 * One Tree is kept per project in a static map, so every TreeBuilder for the same project returns
 * the same Tree instance, until the project is disposed.
 */
public class TreeBuilder {

    private Project project;
    private static HashMap<Project, Tree> trees = new HashMap<Project, Tree>();

    public TreeBuilder(Project project) {
        this.project = project;
    }

    /**
     * Builds the tree on first request for this project and caches it; later calls ignore
     * getNode() and return the cached tree. The map is not synchronized.
     */
    public Tree getOrBuild() {
        // Yuch, not very clean indeed
        Tree tree = trees.get(project);
        if (tree == null) {
            TreeNode node = getNode();
            tree = new Tree(node);
            trees.put(project, tree);
            Disposer.register(project, new Disposable() {
                public void dispose() {
                    trees.remove(project);
                }
            });
        }
        return tree;
    }

    public TreeNode getNode() {
        return new JRebelTreeRootNode(project);
    }
}
