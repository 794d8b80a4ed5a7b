/*
 * Panel that hosts a freshly made activation form inside a dialog balloon titled from the popup
 * data. Each handle call rebuilds the panel's contents and returns a new balloon that fades after
 * one minute.
 */
package com.talnolio.javarebel.idea.plugin.notifications.popup.styled;

import com.intellij.openapi.ui.popup.Balloon;
import com.intellij.openapi.ui.popup.BalloonBuilder;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.talnolio.javarebel.idea.plugin.notifications.PopupData;
import com.talnolio.javarebel.idea.plugin.notifications.popup.JRebelPopupHandler;

import java.awt.Dimension;

import javax.swing.JPanel;

/**
 * A notification asking the user to activate JRebel
 */
public class ActivateJRebelNotificationHandler extends JPanel implements JRebelPopupHandler {
  private static final long FADE_OUT = 60000;

  public ActivateJRebelNotificationHandler() {
    setPreferredSize(new Dimension(420, 100));
  }

  public Balloon handle(PopupData data) {
    // Clears the previous form so that repeated calls on the same handler do not stack forms in
    // the panel.
    removeAll();
    ActivateJRebelNotificationForm form = new ActivateJRebelNotificationForm();
    add(form.getRootComponent());
    JBPopupFactory factory = JBPopupFactory.getInstance();
    BalloonBuilder builder = factory.createDialogBalloonBuilder(this, data.getTitle());
    builder.setFadeoutTime(FADE_OUT);
    Balloon popup = builder.createBalloon();
    // The form gets the balloon only after it is created, because the balloon wraps this panel and
    // cannot exist before the form is added.
    form.setPopup(popup);
    return popup;
  }
}
