/*
 * Adds a boolean "Remoting" column to a table whose rows are modules. Each cell reads the module's
 * current remoting state from RemotingUtils each time it is asked. Editing the cell turns remoting
 * on or off for that module. The column shares a single renderer and builds a single editor
 * lazily.
 */
package com.talnolio.javarebel.idea.plugin.toolwindow.modulewindow;

import com.intellij.openapi.module.Module;
import com.intellij.util.ui.ColumnInfo;
import com.talnolio.javarebel.idea.plugin.actions.JRebelFacetAction;
import com.talnolio.javarebel.idea.plugin.remoting.RemotingUtils;
import com.talnolio.javarebel.idea.plugin.xml.RebelXML;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.plaf.basic.BasicButtonUI;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import org.jetbrains.annotations.Nullable;

public class RemotingColumnInfo extends ColumnInfo<Module, Boolean> {

  /**
   * One renderer instance draws every row; RemotingRenderer swaps its icon and background on each
   * call.
   */
  TableCellRenderer renderer = new RemotingRenderer();
  /**
   * Created on first getEditor call and reused afterwards.
   */
  TableCellEditor editor;

  public RemotingColumnInfo() {
    super("Remoting");
  }

  @Nullable
  @Override
  public Boolean valueOf(Module o) {
    // Not cached: every repaint asks RemotingUtils again, so changes made elsewhere show on the
    // next paint.
    return RemotingUtils.getInstance(o).isRemotingEnabled();
  }

  @Override
  public boolean isCellEditable(Module o) {
    return true;
  }

  @Override
  public TableCellRenderer getRenderer(Module o) {
    return renderer;
  }

  @Override
  public Class getColumnClass() {
    return Boolean.class;
  }

  @Override
  public synchronized TableCellEditor getEditor(Module o) {
    // The synchronized lazy check ensures only one checkbox editor is ever built, even if two
    // threads race here.
    if (editor == null) {
      JCheckBox checkBox = new JCheckBox();
      // BasicButtonUI replaces the look-and-feel checkbox UI on the editing component.
      checkBox.setUI(new BasicButtonUI());
      editor = new DefaultCellEditor(checkBox);
    }
    return editor;
  }

  @Override
  public void setValue(Module o, Boolean aBoolean) {
    // Unboxing means a null value would throw here. Enabling creates the facet before
    // initRemoting(true) is called.
    if (aBoolean) {
      JRebelFacetAction.createFacet(o);
      RemotingUtils.getInstance(o).initRemoting(true);
    } else {
      RemotingUtils.getInstance(o).deleteRemoting();
    }
    // Runs after both branches so the RebelXML existence cache is refreshed whichever way remoting
    // changed.
    RebelXML.getInstance(o).existsInCacheRefresh();
  }
}
