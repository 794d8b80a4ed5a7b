/*
 * Shows a modal activation settings dialog and checks the license after saving. The dialog wraps
 * an editor whose buttons call the save, apply and cancel listeners. show() creates the editor
 * lazily through createComponent, centres a modal dialog and blocks until it is closed, then
 * disposes the editor. Save stores any changes, closes the dialog and schedules a check on the
 * event thread after the save, which shows a popup if the licensing status is invalid. isModified,
 * apply and reset use the editor field directly, so createComponent must have run first.
 */
package com.talnolio.javarebel.idea.plugin.settings;

import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ConfigurationException;
import com.talnolio.javarebel.idea.plugin.JRebelIcons;
import com.talnolio.javarebel.idea.plugin.activation.JRebelIntegration;
import com.talnolio.javarebel.idea.plugin.logger.Log;
import com.talnolio.javarebel.idea.plugin.logger.LoggerManager;
import com.talnolio.javarebel.idea.plugin.notifications.PopupManager;

import java.awt.Dialog;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JDialog;

import org.jetbrains.annotations.Nls;
import org.zeroturnaround.jrebel.client.licensing.LicensingStatus;

public class ActivationConfigurable implements Configurable {

  private static Log log = LoggerManager.getInstance().getLogger("Settings");
  private ActivationEditor editor;
  /**
   * Assigned only in show(); the cancel and save listeners dispose it, so they expect show() to
   * have run.
   */
  private JDialog dialog;

  @Nls
  public String getDisplayName() {
    return "Activation";
  }

  public Icon getIcon() {
    return JRebelIcons.ZT_16x16;
  }

  public void show() {
    JComponent component = createComponent();
    try {
      dialog = new JDialog();
      dialog.add(component);
      dialog.setTitle("Activate JRebel");
      dialog.setModal(true);
      // Screen size is used to centre the dialog, e.g. on a 1920x1080 screen a 400x300 dialog goes
      // to (760, 390).
      final double width = Toolkit.getDefaultToolkit().getScreenSize().getWidth();
      final double height = Toolkit.getDefaultToolkit().getScreenSize().getHeight();
      // pack() must come before setLocation, since getWidth and getHeight stay zero until the
      // dialog is sized.
      dialog.pack();
      dialog.setLocation(((int)(width/2)) - dialog.getWidth()/2, ((int)(height/2)) - dialog.getHeight()/2);
      dialog.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
      // As the dialog is modal, this call returns only once a listener disposes it.
      dialog.setVisible(true);
      // The modal dialog is closed here.
      disposeUIResources();
    }
    catch (Exception e) {
      log.error(e);
    }
  }

  public String getHelpTopic() {
    return null;
  }

  public JComponent createComponent() {
    return getEditor().getRootComponent();
  }

  /**
   * Created once; its listeners read the dialog and editor fields when clicked, not when they are
   * built.
   */
  private ActivationEditor getEditor() {
    if (editor == null) {
      editor = new ActivationEditor(getSaveAction(), getApplyAction(), getCancelAction());
    }
    return editor;
  }

  public boolean isModified() {
    // Throws NullPointerException if the editor has not yet been created through createComponent.
    return editor.isModified();
  }

  public void apply() throws ConfigurationException {
    editor.save();
  }

  public void reset() {
    editor.reset();
  }

  public void disposeUIResources() {
    if (editor != null) {
      editor.dispose();
    }
  }

  public ActionListener getCancelAction() {
    return new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        dialog.dispose();
      }
    };
  }

  public ActionListener getSaveAction() {
    return new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        editor.saveIfModified();
        dialog.dispose();
        // Runs after saving and closing, so the license check sees the saved settings.
        validateAndShowMessageOnClose();
      }
    };
  }

  public ActionListener getApplyAction() {
    return new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        editor.saveIfModified();
      }
    };
  }

  private void validateAndShowMessageOnClose() {
    final ConfigurationAdapter adapter = ConfigurationAdapter.getInstance();
    // With no adapter instance, no check is made and no message is shown.
    if (adapter == null) {
      return;
    }

    adapter.runInEDTAfterSave(new Runnable() {
      public void run() {
        LicensingStatus licensingStatus = JRebelIntegration.getInstance().getLicensing().getLicensingStatus();
        // A popup is shown only for an invalid status; a valid one shows nothing.
        if (!licensingStatus.isValid()) {
          PopupManager.getInstance().create()
          .setType(1000)
          .execute();
        }
      }
    });
  }
}
