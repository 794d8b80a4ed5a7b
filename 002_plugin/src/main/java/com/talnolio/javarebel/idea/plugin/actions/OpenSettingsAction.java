/*
 * Opens the IDE settings dialog with the JRebel settings page preselected. The page can only be
 * selected once the dialog's editor exists. A one-shot UiNotifyConnector therefore waits until the
 * dialog's content pane is first shown, then fetches the OptionsEditor from the dialog and selects
 * the JRebelSettingsComponent.
 */
package com.talnolio.javarebel.idea.plugin.actions;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.options.ConfigurableGroup;
import com.intellij.openapi.options.ex.IdeConfigurablesGroup;
import com.intellij.openapi.options.newEditor.OptionsEditor;
import com.intellij.openapi.options.newEditor.OptionsEditorDialog;
import com.intellij.util.ui.update.Activatable;
import com.intellij.util.ui.update.UiNotifyConnector;
import com.talnolio.javarebel.idea.plugin.settings.JRebelSettingsComponent;

public class OpenSettingsAction extends AnAction {

  @Override
  public void actionPerformed(AnActionEvent e) {

    // Wrapped in a one-element array because the OptionsEditorDialog constructor takes an array of
    // groups.
    @SuppressWarnings("deprecation")
    final ConfigurableGroup[] group = new ConfigurableGroup[]{new IdeConfigurablesGroup()};

    final JRebelSettingsComponent configurable = JRebelSettingsComponent.getInstance();

    final OptionsEditorDialog dialog = new OptionsEditorDialog(e.getProject(), group, "JRebel");

    new UiNotifyConnector.Once(dialog.getContentPane(), new Activatable.Adapter() {
      public void showNotify() {
        OptionsEditor editor = (OptionsEditor) dialog.getData(OptionsEditor.KEY.getName());
        editor.select(configurable);
      }
    });

    dialog.show();
  }

}
