/*
 * Builds a simple dialog balloon for a message: an icon chosen by the data's type on the left, and
 * the data's text as HTML on the right. Each handle call builds a new panel and balloon, so the
 * handler keeps no state between calls apart from its fixed icons and logger. The balloon takes
 * its title and fade time from the data. It ignores outside clicks, keys and frame resizes, so
 * only fading or the close button removes it.
 */
package com.talnolio.javarebel.idea.plugin.notifications.popup.styled;

import com.intellij.openapi.ui.popup.Balloon;
import com.intellij.openapi.ui.popup.BalloonBuilder;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.util.IconLoader;
import com.talnolio.javarebel.idea.plugin.JRebelIcons;
import com.talnolio.javarebel.idea.plugin.logger.Log;
import com.talnolio.javarebel.idea.plugin.logger.LoggerManager;
import com.talnolio.javarebel.idea.plugin.notifications.PopupData;
import com.talnolio.javarebel.idea.plugin.notifications.popup.JRebelPopupHandler;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * A notification handler to display simple messages with icon
 */
public class MessageHandler implements JRebelPopupHandler {

  private Log log = LoggerManager.getInstance().getLogger("Notifications").personalize("MessageHandler");

  private static final Icon error = IconLoader.findIcon("/general/errorDialog.png");
  public static final Icon warning = IconLoader.findIcon("/general/warningDialog.png");
  public static final Icon info = JRebelIcons.ZT_32x32;

  public Balloon handle(PopupData data) {
    JPanel panel = new JPanel(new BorderLayout());
    panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    // The text is wrapped in html tags here, so callers should pass body markup only, not a full
    // html document.
    JLabel label = new JLabel("<html>" + data.getText() + "</html>");
    label.setHorizontalAlignment(SwingConstants.CENTER);
    panel.add(label, BorderLayout.EAST);
    // The single-space label in the centre keeps a gap between the icon and the text.
    panel.add(new JLabel(" "), BorderLayout.CENTER);
    // type 1 is a warning, type 2 an error
    switch (data.getType()) {
      case 1:
        panel.add(new JLabel(warning), BorderLayout.WEST);
        break;
      case 2:
        panel.add(new JLabel(error), BorderLayout.WEST);
        break;
      default:
        // Any type other than 1 or 2 falls back to the 32px product icon.
        panel.add(new JLabel(info), BorderLayout.WEST);
    }
    JBPopupFactory factory = JBPopupFactory.getInstance();
    BalloonBuilder builder = factory.createDialogBalloonBuilder(panel, data.getTitle());
    if (data.hasCustomProperties()) {
        data.getCustomPropertyString("type");
    }

    Balloon popup = builder.setFadeoutTime(data.getMilliseconds()).setHideOnClickOutside(false).setHideOnKeyOutside(false).setHideOnFrameResize(false).setCloseButtonEnabled(true).setShowCallout(false).createBalloon();
    return popup;
  }
}
