/*
 * Assembles the tool window's toolbar group from actions registered with the ActionManager under
 * fixed ids. It holds three module actions, a separator, the settings action and the
 * external-configuration action. The last one is added with Constraints.LAST, so it stays at the
 * end if other actions join the group later.
 */
package com.talnolio.javarebel.idea.plugin.toolwindow;

import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.Constraints;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.actionSystem.Separator;

public class ToolWindowActionGroup extends DefaultActionGroup {

  public ToolWindowActionGroup () {
    add(ActionManager.getInstance()
      .getAction("ToolWindowOpenFacet"));
    add(ActionManager.getInstance()
      .getAction("ToolWindowGenerateRebelAction"));
    add(ActionManager.getInstance()
      .getAction("ToolWindowSynchronize"));
    add(Separator.getInstance());
    add(ActionManager.getInstance()
      .getAction("ToolWindowOpenSettings"));
    add(ActionManager.getInstance()
        .getAction("com.talnolio.javarebel.idea.plugin.actions.OpenExternalConfAction"),
      Constraints.LAST);
  }
}
