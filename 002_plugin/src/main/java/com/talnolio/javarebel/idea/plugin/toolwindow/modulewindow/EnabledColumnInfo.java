/*
 * Table column that shows and toggles each module's RebelXML state. Reading uses the cached
 * existence check. Writing refreshes RebelXML, then either generates the file or disables JRebel
 * through remoting, and finally refreshes the cache so the next read reflects the change.
 */
package com.talnolio.javarebel.idea.plugin.toolwindow.modulewindow;

import com.intellij.openapi.module.Module;
import com.intellij.ui.BooleanTableCellEditor;
import com.intellij.ui.BooleanTableCellRenderer;
import com.intellij.util.ui.ColumnInfo;
import com.talnolio.javarebel.idea.plugin.actions.GenerateRebelAction;
import com.talnolio.javarebel.idea.plugin.logger.Log;
import com.talnolio.javarebel.idea.plugin.logger.LoggerManager;
import com.talnolio.javarebel.idea.plugin.remoting.RemotingUtils;
import com.talnolio.javarebel.idea.plugin.xml.RebelXML;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import org.jetbrains.annotations.Nullable;
import org.zeroturnaround.jrebel.client.stats.TimeAmount;

public class EnabledColumnInfo extends ColumnInfo<Module, Boolean> {

  protected static Log log = LoggerManager.getInstance().getLogger("Toolwindow");

  public EnabledColumnInfo() {
    super("enabled");
  }

  @Nullable
  public Boolean valueOf(Module module) {
    // Passes a one-second TimeAmount to the cached check; a null result is drawn as checked by the
    // renderer below.
    return RebelXML.getInstance(module).existsInCache(TimeAmount.seconds(1L));
  }

  public boolean isCellEditable(Module module) {
    return true;
  }

  public void setValue(Module module, Boolean set) {
    log.debug(module.getName() + " set JRebel: " + set);
    RebelXML.getInstance(module).refresh();
    if (set) {
      // Checking the box generates through GenerateRebelAction with false as the second argument,
      // while unchecking turns JRebel off through remoting.
      GenerateRebelAction.generateIfChanged(module, false);
    }
    else {
      RemotingUtils.getInstance(module).disableJRebel();
    }
    // refresh cache
    RebelXML.getInstance(module).existsInCacheRefresh();
  }
  public TableCellRenderer getRenderer(Module module) {
    return new BooleanTableCellRenderer() {
      public Component getTableCellRendererComponent(final JTable table, Object value, final boolean isSelected,
                                                     final boolean hasFocus, final int row, final int column) {
        Object val = value;
        // A null value from valueOf is shown as checked rather than unchecked.
        if (value == null) {
          val = Boolean.TRUE;
        }
        return super.getTableCellRendererComponent(table, val, isSelected, hasFocus, row, column);
      }
    };
  }

  public TableCellEditor getEditor(Module item) {
    // Creates a new editor on each call, so no edit state carries over between cells.
    return new BooleanTableCellEditor();
  }

  @SuppressWarnings("unchecked")
  public Class getColumnClass() {
    return Boolean.class;
  }

}
