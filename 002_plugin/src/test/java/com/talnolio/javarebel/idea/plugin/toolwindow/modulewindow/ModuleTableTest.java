package com.talnolio.javarebel.idea.plugin.toolwindow.modulewindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.impl.ProjectImpl;
import com.talnolio.javarebel.idea.plugin.actions.JRebelFacetAction;
import com.talnolio.javarebel.idea.plugin.remoting.RemotingUtils;
import com.talnolio.javarebel.idea.plugin.xml.Projects;

import java.io.File;

import javax.swing.JComponent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ModuleTableTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void modulesWithAndWithoutFacet() throws Exception {
    File folder = tmp.newFolder("shop");
    // Two module folders become two rows, in the order core, web.
    new File(folder, "core/src").mkdirs();
    new File(folder, "web/src").mkdirs();
    ProjectImpl project = Projects.open(folder);
    Module web = Projects.module(project, "web");
    // Only web gets the facet and remoting, so each column differs between the two rows.
    JRebelFacetAction.createFacet(web);
    RemotingUtils.getInstance(web).initRemoting(false);

    ModuleTable table = new ModuleTable(new ModuleTableModel(project));
    assertEquals(2, table.getRowCount());
    assertEquals("core", table.getValueAt(0, 1));
    assertEquals("web", table.getValueAt(1, 1));
    // Column 0 follows the facet, column 1 is the module name, and column 2 follows remoting.
    assertEquals(false, table.getValueAt(0, 0));
    assertEquals(true, table.getValueAt(1, 0));
    assertEquals(false, table.getValueAt(0, 2));
    assertEquals(true, table.getValueAt(1, 2));
    assertNull(tooltip(table, 0));
    // Remoting without a URL puts a warning on the name cell. The core row has no tooltip.
    assertEquals("Remoting URL missing", tooltip(table, 1));

    table.setRowSelectionInterval(1, 1);
    assertEquals(web, table.getSelectedModule());
  }

  /**
   * The renderer sets the tooltip, so it is read from the component prepared for the name column.
   */
  private static String tooltip(ModuleTable table, int row) {
    return ((JComponent) table.prepareRenderer(table.getCellRenderer(row, 1), row, 1)).getToolTipText();
  }
}
