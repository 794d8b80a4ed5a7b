/*
 * Shows a license expired notice as a dialog balloon. The notice has a centred message and a row
 * with a renewal link and a link that opens the activation dialog. handle rebuilds the panel on
 * every call and returns a new balloon that fades after 60 seconds. The data argument is passed to
 * initUI but is not read there.
 */
package com.talnolio.javarebel.idea.plugin.notifications.popup.styled;

import com.intellij.openapi.ui.popup.Balloon;
import com.intellij.openapi.ui.popup.BalloonBuilder;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.talnolio.javarebel.idea.plugin.actions.ActivateAction;
import com.talnolio.javarebel.idea.plugin.notifications.PopupData;
import com.talnolio.javarebel.idea.plugin.notifications.popup.HtmlUtils;
import com.talnolio.javarebel.idea.plugin.notifications.popup.JRebelPopupHandler;
import com.talnolio.javarebel.idea.plugin.settings.misc.JHyperLabel;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A notification telling that the JRebel license has expired
 */
public class LicenseExpiredHandler extends JPanel implements JRebelPopupHandler {
  private static final long FADE_OUT = 60000;
  private JLabel label;
  /**
   * Fixed once for each handler instance; the leading part is empty, so the title starts with the
   * coloured product name.
   */
  private String title = HtmlUtils.fullJRebelHtml("", " License expired!");

  public LicenseExpiredHandler() {
    // One column with any number of rows: the message on top and the link row below.
    setLayout(new GridLayout(0, 1));
    setPreferredSize(new Dimension(350, 130));
  }

  public Balloon handle(PopupData data) {
    initUI(data);
    JBPopupFactory factory = JBPopupFactory.getInstance();
    BalloonBuilder builder = factory.createDialogBalloonBuilder(this, title);
    builder.setFadeoutTime(FADE_OUT);
    return builder.createBalloon();
  }

  private void initUI(PopupData data) {
    removeAll();
    label = new JLabel(HtmlUtils.html(HtmlUtils.largeText("Your JRebel license has expired!")));
    label.setHorizontalAlignment(JLabel.CENTER);
    JPanel panel = new JPanel(new FlowLayout());
    add(label);
    panel.add(new JHyperLabel("Renew license", "http://vendor.example/software/jrebel/buy/"));
    panel.add(new JLabel("\t"));
    // The link is given whatever ActivateAction.activate() returns, and this is evaluated each
    // time the UI is rebuilt.
    panel.add(new JHyperLabel("Open activation dialog", ActivateAction.activate()));
    add(panel);
    // The panel may already have been laid out from an earlier call, so its layout and painting
    // are refreshed after the contents are replaced.
    revalidate();
    repaint();
  }
}
