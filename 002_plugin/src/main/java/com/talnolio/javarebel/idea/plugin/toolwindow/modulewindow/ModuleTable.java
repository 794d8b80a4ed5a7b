package com.talnolio.javarebel.idea.plugin.toolwindow.modulewindow;

import com.intellij.openapi.module.Module;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * The project's modules, one a row; each cell is drawn and edited as its column says for the
 * row's module.
 */
public class ModuleTable extends JTable {

  private final ModuleTableModel model;

  public ModuleTable(ModuleTableModel model) {
    super(model);
    this.model = model;
    // At most one row can be selected, so getSelectedModule always names a single module.
    setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    // The first and third columns are capped at 60 and 80 pixels, and the rest take the remaining
    // width.
    getColumnModel().getColumn(0).setMaxWidth(60);
    getColumnModel().getColumn(2).setMaxWidth(80);
  }

  /** The module of the selected row; null when no row is selected. */
  public Module getSelectedModule() {
    return model.getObjectAt(getSelectedRow());
  }

  @Override
  public TableCellRenderer getCellRenderer(int row, int column) {
    // The column info is found by model index, so it follows a column the user has moved. If it
    // gives no renderer, the table default is used.
    TableCellRenderer renderer = model.getColumnInfos()[convertColumnIndexToModel(column)].getRenderer(model.getObjectAt(row));
    return renderer != null ? renderer : super.getCellRenderer(row, column);
  }

  @Override
  public TableCellEditor getCellEditor(int row, int column) {
    // If the column gives no editor for this row's module, the table's default editor is used.
    TableCellEditor editor = model.getColumnInfos()[convertColumnIndexToModel(column)].getEditor(model.getObjectAt(row));
    return editor != null ? editor : super.getCellEditor(row, column);
  }
}
