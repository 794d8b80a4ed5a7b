// Stand-in for the host platform (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package com.intellij.ui;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.SwingConstants;

public class BooleanTableCellEditor extends DefaultCellEditor {

  public BooleanTableCellEditor() {
    super(new JCheckBox());
    ((JCheckBox) getComponent()).setHorizontalAlignment(SwingConstants.CENTER);
  }
}
