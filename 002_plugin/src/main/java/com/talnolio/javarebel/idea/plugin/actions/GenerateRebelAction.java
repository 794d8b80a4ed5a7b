/*
 * Generates a module's rebel.xml on demand. generateIfChanged writes the file when it is missing.
 * When the file exists, it compares the stored contents with freshly generated contents and asks
 * the user before overwriting. conditionalGenerate asks a second question when the module has no
 * source roots and XMLEntity finds no XML folder. generate does the actual write inside an IDE
 * write action and then refreshes the RebelXML cache.
 */
package com.talnolio.javarebel.idea.plugin.actions;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataKeys;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.talnolio.javarebel.idea.plugin.xml.RebelXML;
import com.talnolio.javarebel.idea.plugin.xml.RebelXmlUtils;
import com.talnolio.javarebel.idea.plugin.xml.XMLEntity;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class GenerateRebelAction extends AnAction {

  // Methods

  public void actionPerformed(AnActionEvent e) {
    // update hides this action when no module is in context, so a module is expected here.
    Module module = DataKeys.MODULE.getData(e.getDataContext());
    generateIfChanged(module);
  }

  public static void generateIfChanged(Module module) {
    generateIfChanged(module, true);
  }

  /**
   * When open is true, the rebel.xml file is opened at the end, even if nothing was regenerated or
   * the user cancelled.
   */
  public static void generateIfChanged(Module module, boolean open) {
    RebelXML rebelXml = RebelXML.getInstance(module);
    if (!rebelXml.getFile().exists()) {
      GenerateRebelAction.conditionalGenerate(module);
    } else {
      String fileContents = RebelXmlUtils.getRebelXmlContents(rebelXml);
      // All whitespace is stripped from both sides before comparing. A reformatted file with the
      // same content therefore counts as unchanged and raises no prompt.
      if (!fileContents.replaceAll("\\s+", "").equals(RebelXmlUtils.generateRebelXmlContents(module).replaceAll("\\s+", ""))) {
        int ans = JOptionPane.showConfirmDialog(new JFrame(), "Changes detected in module configuration. Generate new rebel.xml?",
          "Generate rebel.xml?", JOptionPane.OK_CANCEL_OPTION);
        if (ans == JOptionPane.OK_OPTION) {
          GenerateRebelAction.conditionalGenerate(module);
        }
      }
    }

    if (open) {
      RebelXML.getInstance(module).openFile();
    }
  }

  public static void conditionalGenerate(final Module module) {
    final ModuleRootManager moduleManager = ModuleRootManager.getInstance(module);
    VirtualFile sources[] = moduleManager.getSourceRoots();
    // The prompt appears only when both conditions hold. A module with zero source roots but an
    // XML folder from XMLEntity is generated without asking.
    if (sources.length == 0 && XMLEntity.getXMLFolder(module) == null) {
      int ans = JOptionPane.showConfirmDialog(new JFrame(),
        "Can not locate source path for module: " + module.getName() + "\n" +
          "It is likely that this module should not have JRebel enabled.\nFor nested modules, please configure inner modules only." +
          "\n\nDo you want to generate the rebel.xml to module root?\n",
        "Generate rebel.xml?", JOptionPane.OK_CANCEL_OPTION);
      if (ans == JOptionPane.OK_OPTION) {
        generate(module);
      }
    } else {
      generate(module);
    }
  }

  private static void generate(final Module module) {
    // Writing the file changes IDE state, which must happen inside a write action.
    ApplicationManager.getApplication().runWriteAction(new Runnable() {
      public void run() {
        RebelXML.getInstance(module).generate();
        RebelXML.getInstance(module).existsInCacheRefresh();
      }
    });
  }

  public void update(AnActionEvent e) {
    Presentation presentation = e.getPresentation();
    Module module = DataKeys.MODULE.getData(e.getDataContext());
    presentation.setVisible(module != null);
  }

}
