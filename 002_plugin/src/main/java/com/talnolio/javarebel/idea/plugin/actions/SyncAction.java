/*
 * Synchronizes a single module through its RemotingComponent. update shows the action only for
 * modules whose JRebel facet has remoting enabled. It enables the action only when that facet is
 * ready to remote and the project's SyncResultManager is not still waiting for earlier results.
 */
package com.talnolio.javarebel.idea.plugin.actions;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataKeys;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.module.Module;
import com.talnolio.javarebel.idea.plugin.facet.JRebelFacet;
import com.talnolio.javarebel.idea.plugin.remoting.RemotingComponent;
import com.talnolio.javarebel.idea.plugin.remoting.SyncResultManager;
import com.talnolio.javarebel.idea.plugin.remoting.SynchronizationService;

public class SyncAction extends AnAction {

  public void actionPerformed(AnActionEvent e) {
    Module module = DataKeys.MODULE.getData(e.getDataContext());
    synchronize(module);
  }

  public void update(AnActionEvent e) {
    Presentation presentation = e.getPresentation();
    Module module = DataKeys.MODULE.getData(e.getDataContext());
    if (module != null) {
      JRebelFacet facet = JRebelFacet.getInstance(module);
      SyncResultManager manager = SyncResultManager.getInstance(module.getProject());
      // Visibility and enabled state are set separately. A facet with remoting enabled that is not
      // yet ready to remote shows a greyed-out item.
      presentation.setVisible(facet != null && facet.getConfigurationProxy().isRemotingEnabled());
      presentation.setEnabled(facet != null && facet.isReadyToRemote() && !manager.isWaitingForResults());
    } else {
      presentation.setVisible(false);
    }
  }

  public void synchronize(Module module) {
    // This action does not keep the SynchronizationService that is created.
    SynchronizationService.create(module.getComponent(RemotingComponent.class));
  }

}
