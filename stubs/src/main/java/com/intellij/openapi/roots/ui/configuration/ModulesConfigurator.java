// Stand-in for the host platform (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package com.intellij.openapi.roots.ui.configuration;

import com.intellij.facet.Facet;
import com.intellij.facet.ui.FacetEditorContext;
import com.intellij.facet.ui.FacetEditorTab;
import com.intellij.facet.ui.FacetValidatorsManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.WindowManager;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class ModulesConfigurator {

  /**
   * Shows the facet's editor tabs in a dialog; OK applies the modified tabs, Cancel drops the
   * changes. Returns at once; the dialog stays open.
   */
  public static boolean showFacetSettingsDialog(final Facet facet, String tabNameToSelect) {
    FacetEditorContext context = new FacetEditorContext() {
      public Facet getFacet() {
        return facet;
      }

      public Module getModule() {
        return facet.getModule();
      }

      public Project getProject() {
        return facet.getModule().getProject();
      }
    };
    final FacetEditorTab[] tabs = facet.getConfiguration().createEditorTabs(context, new FacetValidatorsManager() {
    });
    final JDialog dialog = new JDialog(WindowManager.getInstance().getFrame(facet.getModule().getProject()),
        "Facet " + facet.getName() + " of module " + facet.getModule().getName(), false);
    JTabbedPane pane = new JTabbedPane();
    for (FacetEditorTab tab : tabs) {
      tab.reset();
      pane.addTab(tab.getDisplayName(), tab.createComponent());
    }
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    JButton ok = new JButton("OK");
    JButton cancel = new JButton("Cancel");
    ok.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        try {
          for (FacetEditorTab tab : tabs) {
            if (tab.isModified()) {
              tab.apply();
            }
          }
        } catch (ConfigurationException ex) {
          JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Facet", JOptionPane.ERROR_MESSAGE);
          return;
        }
        close(tabs, dialog);
      }
    });
    cancel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        close(tabs, dialog);
      }
    });
    buttons.add(ok);
    buttons.add(cancel);
    dialog.add(pane, BorderLayout.CENTER);
    dialog.add(buttons, BorderLayout.SOUTH);
    dialog.pack();
    dialog.setLocationRelativeTo(dialog.getOwner());
    dialog.setVisible(true);
    // Always true and before the user answers; IntelliJ's modal dialog reports OK.
    return true;
  }

  private static void close(FacetEditorTab[] tabs, JDialog dialog) {
    for (FacetEditorTab tab : tabs) {
      tab.disposeUIResources();
    }
    dialog.dispose();
  }
}
