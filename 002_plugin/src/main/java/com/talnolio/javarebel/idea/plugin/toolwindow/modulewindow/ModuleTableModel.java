/*
 * Table model whose rows are the project's current modules, read from ModuleManager on every call,
 * and whose columns are the enabled, name and remoting column infos. Cell reads, edits and
 * editability are all passed to the matching ColumnInfo.
 */
package com.talnolio.javarebel.idea.plugin.toolwindow.modulewindow;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.util.ui.ColumnInfo;

import javax.swing.table.AbstractTableModel;

public class ModuleTableModel extends AbstractTableModel {

  private final Project project;
  protected ColumnInfo[] columns;

  private ModuleManager manager;
  private int lastLen;

  public ModuleTableModel(Project project) {
    this.project = project;
    manager = ModuleManager.getInstance(project);

    columns = new ColumnInfo[] {
      new EnabledColumnInfo(),
      new ModuleColumnInfo(),
      new RemotingColumnInfo()
    };
  }

  public int getRowCount() {
    int len = this.manager.getModules().length;
    // When the module count differs from the last one seen, for example going from 4 modules to 5,
    // a data-changed event makes the table reload every row.
    if (lastLen != len) {
      lastLen = len;
      fireTableDataChanged();
    }
    return len;
  }

  public int getColumnCount() {
    return columns.length;
  }

  public String getColumnName(int column) {
    return columns[column].getName();
  }

  public boolean isCellEditable(int rowIndex, int columnIndex) {
    return columns[columnIndex].isCellEditable(getObjectAt(rowIndex));
  }

  public Module getObjectAt(int i) {
    // -1 stands for no selected row; it and any index past the end both give null.
    if ((i == -1)) {
      return null;
    }
    Module[] m = manager.getModules();
    if (m.length > i)
    return manager.getModules()[i];
    return null;
  }

  public Object getValueAt(int rowIndex, int columnIndex) {
    return columns[columnIndex].valueOf(getObjectAt(rowIndex));
  }

  public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
    columns[columnIndex].setValue(getObjectAt(rowIndex), aValue);
    // After the column applies the value, listeners are told that only this one cell changed.
    fireTableCellUpdated(rowIndex, columnIndex);
  }

  public ColumnInfo[] getColumnInfos() {
    return columns;
  }

}
