package com.talnolio.javarebel.idea.plugin.facet;

import static org.junit.Assert.assertEquals;

import com.intellij.facet.Facet;
import com.intellij.facet.ui.FacetEditorContext;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.impl.ProjectImpl;
import com.talnolio.javarebel.idea.plugin.actions.JRebelFacetAction;
import com.talnolio.javarebel.idea.plugin.settings.misc.ItemComboBox;
import com.talnolio.javarebel.idea.plugin.xml.Projects;

import java.awt.Component;
import java.awt.Container;
import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Checks that the facet tab's reset puts the master-module combo back to the name stored in the
 * facet configuration, after the user has changed it in the UI.
 */
public class JRebelFacetTabTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void resetRestoresTheMasterModule() throws Exception {
    File folder = tmp.newFolder("shop");
    // Three module folders, so the combo has more than one module to choose from.
    for (String name : new String[] {"api", "core", "web"}) {
      new File(folder, name + "/src").mkdirs();
    }
    ProjectImpl project = Projects.open(folder);
    final JRebelFacet web = JRebelFacetAction.createFacet(Projects.module(project, "web"));
    web.getConfiguration().setMasterModuleName("core");
    JRebelFacetTab tab = new JRebelFacetTab(new FacetEditorContext() {
      public Facet getFacet() {
        return web;
      }

      public Module getModule() {
        return web.getModule();
      }

      public Project getProject() {
        return web.getModule().getProject();
      }
    }, web.getConfiguration());
    // find returns the first ItemComboBox in a depth-first walk of the tab; that one is taken to
    // be the master-module combo.
    ItemComboBox<?> masters = find(tab.createComponent());
    assertEquals("core", masters.getSelectedItem());
    // This changes only the UI selection, not the configuration, so reset has to read the
    // configuration back to pass.
    masters.setSelectedItem("api");
    tab.reset();
    assertEquals("core", masters.getSelectedItem());
  }

  /**
   * Depth-first search of the Swing tree. It returns the first ItemComboBox reached, or null when
   * the tree has none.
   */
  private static ItemComboBox<?> find(Component component) {
    if (component instanceof ItemComboBox) {
      return (ItemComboBox<?>) component;
    }
    if (component instanceof Container) {
      for (Component child : ((Container) component).getComponents()) {
        ItemComboBox<?> found = find(child);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }
}
