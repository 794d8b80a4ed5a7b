/*
 * Read-only column showing each module's name, drawn by a renderer kept per module so that each
 * renderer, with its listener, is created only once.
 */
package com.talnolio.javarebel.idea.plugin.toolwindow.modulewindow;

import com.intellij.openapi.module.Module;
import com.intellij.util.ui.ColumnInfo;

import java.util.HashMap;
import java.util.Map;

import javax.swing.table.TableCellRenderer;

import org.jetbrains.annotations.Nullable;

public class ModuleColumnInfo extends ColumnInfo<Module, String> {

  /**
   * Keyed by module and filled on demand by getRenderer.
   */
  Map<Module, ModuleRenderer> renderers = new HashMap<Module, ModuleRenderer>();

  public ModuleColumnInfo() {
    super("Modules");
  }

  @Nullable
  public String valueOf(Module module) {
    return module.getName();
  }

  public boolean isCellEditable(Module module) {
    return false;
  }

  /**
   * Synchronized so that two callers cannot both miss the map and create two renderers, each
   * registering its own listener, for the same module.
   */
  public synchronized TableCellRenderer getRenderer(Module module) {
    ModuleRenderer renderer = renderers.get(module);
    if (renderer == null) {
      renderer = new ModuleRenderer(module);
      renderers.put(module, renderer);
    }
    return renderer;
  }

  @SuppressWarnings("unchecked")
  public Class getColumnClass() {
    return String.class;
  }


}
