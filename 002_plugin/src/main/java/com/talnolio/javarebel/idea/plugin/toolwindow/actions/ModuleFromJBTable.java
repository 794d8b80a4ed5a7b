/*
 * Contract for resolving a Module from a ModuleTable; ToolWindowAction implements it by taking the
 * table's selected module.
 */
package com.talnolio.javarebel.idea.plugin.toolwindow.actions;

import com.intellij.openapi.module.Module;
import com.talnolio.javarebel.idea.plugin.toolwindow.modulewindow.ModuleTable;

public interface ModuleFromJBTable {

  Module getModule(ModuleTable table);

}
