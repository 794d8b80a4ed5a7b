/*
 * Creates, saves and removes a module's JRebel facet through the IDE facet manager, and opens the
 * facet's settings dialog. Every model change follows the same steps inside a write action: get a
 * modifiable facet model, add or remove the facet, then commit. createFacet reuses an existing
 * facet and creates a new one named "JRebel" only when JRebelFacet.getInstance returns null.
 * saveFacet does nothing when the module already has a JRebel facet, and deleteFacet does nothing
 * when it finds none.
 */
package com.talnolio.javarebel.idea.plugin.actions;

import com.intellij.facet.FacetManager;
import com.intellij.facet.FacetManagerImpl;
import com.intellij.facet.FacetType;
import com.intellij.facet.ModifiableFacetModel;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataKeys;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.roots.ui.configuration.ModulesConfigurator;
import com.talnolio.javarebel.idea.plugin.facet.JRebelFacet;
import com.talnolio.javarebel.idea.plugin.facet.JRebelFacetType;
import com.talnolio.javarebel.idea.plugin.logger.Log;
import com.talnolio.javarebel.idea.plugin.logger.LoggerManager;

public class JRebelFacetAction extends AnAction {

  private static Log log = LoggerManager.getInstance().getLogger("Facet");

  public void actionPerformed(final AnActionEvent e) {
    Module module = DataKeys.MODULE.getData(e.getDataContext());
    createAndOpenFacet(module);
  }

  public void update(AnActionEvent e) {
    Presentation presentation = e.getPresentation();
    Module module = DataKeys.MODULE.getData(e.getDataContext());
    presentation.setVisible(module != null);
  }

  public static void createAndOpenFacet(Module module) {
    JRebelFacet facet = createFacet(module);
    log.debug("Open JRebel facet");
    // This is the existing facet if there was one, otherwise the facet just committed by
    // createFacet.
    ModulesConfigurator.showFacetSettingsDialog(facet, null);
  }

  public static JRebelFacet createFacet(final Module module) {
    log.debug("Creating JRebel facet");
    final FacetManager manager = FacetManager.getInstance(module);
    // A one-element array lets the anonymous Runnable store the created facet, because locals
    // captured by an inner class must be final.
    final JRebelFacet[] facet = new JRebelFacet[]{JRebelFacet.getInstance(module)};
    if (facet[0] == null) {
      ApplicationManager.getApplication().runWriteAction(new Runnable() {
        public void run() {
          ModifiableFacetModel model = manager.createModifiableModel();
          // The null underlying facet makes this a top-level facet of the module.
          facet[0] = manager.createFacet(FacetType.findInstance(JRebelFacetType.class), "JRebel", null);
          model.addFacet(facet[0]);
          model.commit();

          log.debug("New JRebel facet created");
        }
      });
    }
    return facet[0];
  }

  public static void saveFacet(final JRebelFacet facet) {
    // Returning early keeps a second JRebel facet from being added to a module that already has
    // one.
    if (JRebelFacet.getInstance(facet.getModule()) != null) {
      return;
    }

    //saves changes as new facet
    ApplicationManager.getApplication().runWriteAction(new Runnable() {
      public void run() {
        log.debug("Saving facet " + facet.getModule().getName());
        FacetManager manager = FacetManager.getInstance(facet.getModule());
        ModifiableFacetModel model = manager.createModifiableModel();
        model.addFacet(facet);
        model.commit();
      }
    });
  }

  public static void deleteFacet(final Module module) {
    log.debug("Deleting JRebel facet");
    ApplicationManager.getApplication().runWriteAction(new Runnable() {
      public void run() {
        // The cast to FacetManagerImpl gives access to getFacetByType, which looks the facet up by
        // the JRebelFacet ID.
        FacetManagerImpl manager = (FacetManagerImpl) FacetManager.getInstance(module);
        JRebelFacet facet = manager.getFacetByType(JRebelFacet.ID);
        if (facet != null) {
          ModifiableFacetModel model = manager.createModifiableModel();
          model.removeFacet(facet);
          model.commit();
        }
      }
    });
  }

}
