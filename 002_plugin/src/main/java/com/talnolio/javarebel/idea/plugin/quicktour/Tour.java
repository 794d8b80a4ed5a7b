/*
 * Opens the quick tour in a modal dialog centred on the screen. Its Activate buttons open an
 * ActivationConfigurable.
 */
package com.talnolio.javarebel.idea.plugin.quicktour;

import com.talnolio.javarebel.idea.plugin.JRebelIcons;
import com.talnolio.javarebel.idea.plugin.settings.ActivationConfigurable;

import java.awt.Dialog;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JDialog;

public class Tour {

  JDialog dialog;

  public Tour() {
    this(0);
  }

  public Tour(int index) {
    JComponent component = new TourPanel(getActivateAction());
    dialog = new JDialog();
    dialog.setIconImage(JRebelIcons.getImage("/icons/jrebel.png"));
    dialog.add(component);
    dialog.setTitle("Activate JRebel");

    double width = Toolkit.getDefaultToolkit().getScreenSize().getWidth();
    double height = Toolkit.getDefaultToolkit().getScreenSize().getHeight();

    // The dialog is packed before centring, since its width and height are not known until then.
    dialog.pack();

    // Centres on the screen: on a 1920-wide screen an 800-wide dialog gets x = 960 - 400 = 560.
    dialog.setLocation((int) (width / 2) - (dialog.getWidth() / 2), (int) (height / 2) - (dialog.getHeight() / 2));

    dialog.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
    // As the dialog is application-modal, this call blocks until the dialog is closed.
    dialog.setVisible(true);
  }

  public ActionListener getActivateAction() {
    return new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // A new configurable is created and shown on each click.
        ActivationConfigurable activationConfigurable = new ActivationConfigurable();
        activationConfigurable.show();
      }
    };
  }

}
