/*
 * Shows a license expiry reminder as a dialog balloon that the user can silence through a
 * persistent setting. handle first checks the disabled flag stored under this class in
 * PersistentSettingsManager, and returns null if it is set. Otherwise initUI rebuilds the panel
 * from the day count in the popup data, and a balloon that fades after 60 seconds is returned. The
 * checkbox listener writes back to the same class-keyed setting, which links the user's choice to
 * later handle calls.
 */
package com.talnolio.javarebel.idea.plugin.notifications.popup.styled;

import com.intellij.openapi.ui.popup.Balloon;
import com.intellij.openapi.ui.popup.BalloonBuilder;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.talnolio.javarebel.idea.plugin.logger.Log;
import com.talnolio.javarebel.idea.plugin.logger.LoggerManager;
import com.talnolio.javarebel.idea.plugin.notifications.PersistentSettingsManager;
import com.talnolio.javarebel.idea.plugin.notifications.PopupData;
import com.talnolio.javarebel.idea.plugin.notifications.popup.HtmlUtils;
import com.talnolio.javarebel.idea.plugin.notifications.popup.JRebelPopupHandler;
import com.talnolio.javarebel.idea.plugin.settings.misc.JHyperLabel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class LicenseAboutToExpireHandler extends JPanel implements JRebelPopupHandler {

  private static Log log = LoggerManager.getInstance().getLogger("Notifications");

  /**
   * Key of the custom property that holds the remaining days as a decimal string.
   */
  public static final String DAYS_KEY = "license.expire.days";
  
  private static final long FADE_OUT = 60000;
  private JLabel label;
  private JCheckBox box;
  
  /**
   * Built once for each handler; the leading part is empty, so the title starts with the coloured
   * product name.
   */
  private String title = HtmlUtils.fullJRebelHtml("", " Licensing reminder");

  public LicenseAboutToExpireHandler() {
    setLayout(new GridLayout(0, 1));
    setPreferredSize(new Dimension(350, 130));
  }

  public Balloon handle(PopupData data) {
    // A null return means no balloon, so callers must check the result before showing it.
    if (PersistentSettingsManager.getInstance().getState().isDisabled(LicenseAboutToExpireHandler.class)) {
      return null;
    }
    initUI(data);
    JBPopupFactory factory = JBPopupFactory.getInstance();
    BalloonBuilder builder = factory.createDialogBalloonBuilder(this, title);
    builder.setFadeoutTime(FADE_OUT);
    return builder.createBalloon();
  }

  private void initUI(PopupData data) {
    // Clears components from an earlier call, because the same panel is refilled on every handle
    // call.
    removeAll();
    box = new JCheckBox("Do not show again");
    box.setForeground(Color.GRAY);
    int days = 0;
    try {
      // A missing or non-numeric value is logged and leaves days at 0, so the message then reads
      // that the license expires today.
      days = Integer.parseInt(data.getCustomPropertyString(DAYS_KEY));
    } catch (Exception e) {
      log.error(e);
    }
    // Trace: days=5 gives "5 days!". days=1 and any negative value both take the " day!" suffix,
    // for example "-2 day!".
    String message = "Your JRebel license will expire in " + HtmlUtils.fat(HtmlUtils.color(Integer.toString(days), "#339933")) + ((days > 1) ? " days!" : " day!");
    if (days == 0) {
      message = "Your JRebel license expires today!";
    }
    label = new JLabel(HtmlUtils.html(HtmlUtils.largeText(message)));
    label.setHorizontalAlignment(JLabel.CENTER);
    JPanel panel = new JPanel(new FlowLayout());
    add(label);
    box.addChangeListener(getBoxActionListener());
    panel.add(box);
    panel.add(new JSeparator(SwingConstants.VERTICAL));
    panel.add(new JHyperLabel("Renew license", "http://www.vendor.example/"));
    add(panel);
  }

  /**
   * Each change event stores the negation of the checkbox's current selected state under this
   * class key.
   */
  public ChangeListener getBoxActionListener() {
    return new ChangeListener() {
      public void stateChanged(ChangeEvent e) {
        PersistentSettingsManager.getInstance().getState().set(LicenseAboutToExpireHandler.class, !box.isSelected());
      }
    };
  }
}
