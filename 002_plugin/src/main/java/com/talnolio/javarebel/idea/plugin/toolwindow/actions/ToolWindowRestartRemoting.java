/*
 * Re-initialises remoting for the selected module; the button is enabled only while remoting is
 * enabled for it. If the remote XML file exists, the user chooses: Yes regenerates it, No keeps
 * it, and Cancel stops before any reinit. If the file is missing, it is always generated. Then the
 * module's RemotingComponent, if present, is reinitialised and a 3-second popup reports it.
 */
package com.talnolio.javarebel.idea.plugin.toolwindow.actions;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.module.Module;
import com.talnolio.javarebel.idea.plugin.logger.Log;
import com.talnolio.javarebel.idea.plugin.logger.LoggerManager;
import com.talnolio.javarebel.idea.plugin.notifications.PopupManager;
import com.talnolio.javarebel.idea.plugin.notifications.popup.HtmlUtils;
import com.talnolio.javarebel.idea.plugin.remoting.RemotingComponent;
import com.talnolio.javarebel.idea.plugin.remoting.RemotingUtils;
import com.talnolio.javarebel.idea.plugin.xml.RemoteXML;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class ToolWindowRestartRemoting extends ToolWindowAction {

  /**
   * Declared again here, hiding the base class field of the same name; both fetch the "Toolwindow"
   * logger.
   */
  protected static Log log = LoggerManager.getInstance().getLogger("Toolwindow");

  public static final String KEY = "ToolWindowRestartRemoting";

  @Override
  public boolean isEnabled ( Module module, AnActionEvent e) {
    return RemotingUtils.getInstance(module).isRemotingEnabled();
  }

  public void perform(AnActionEvent anActionEvent, Module module) {
    log.log("Manual reinit remoting");
    if (RemoteXML.getInstance(module).getFile().exists()) {
      int ans = JOptionPane.showConfirmDialog(new JFrame(), "Do you also want to generate new rebel-remote.xml? Needed when encryption keys have changed.", "Overwrite rebel-remote.xml?", JOptionPane.YES_NO_CANCEL_OPTION);
      // Closing the dialog returns CLOSED_OPTION, which matches neither branch, so it acts like No
      // and the reinit still goes ahead.
      if (ans == JOptionPane.YES_OPTION) {
        RemoteXML.getInstance(module).generate();
      } else if (ans == JOptionPane.CANCEL_OPTION) {
        return; // Dont reinit remoting.
      }
    } else {
      RemoteXML.getInstance(module).generate();
    }
    // When the module has no RemotingComponent, nothing is reinitialised and no popup is shown.
    RemotingComponent component = module.getComponent(RemotingComponent.class);
    if(component != null) {
      component.reinit();
      PopupManager.getInstance().create(module.getProject())
              .setText(module.getName()+ " Remoting components reinitialized.")
              .setDuration(3000L)
              .setTitle(HtmlUtils.fullJRebelHtml("", " Remoting"))
              .execute();
    }
  }
}
