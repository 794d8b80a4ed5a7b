/*
 * Shows a balloon warning that some artifacts lack rebel.xml, listing them from the PopupData
 * custom property "rebelxmlcheck.missing.data". handle first rebuilds this panel's contents, then
 * either logs the event and returns a balloon or, when the project setting suppresses the warning,
 * only debug-logs the list and returns null. A checkbox in the balloon writes the project's
 * show/hide setting back as soon as it is toggled. getMissingText builds both the HTML message and
 * the plain-text log entry with different line breaks and caps.
 */
package com.talnolio.javarebel.idea.plugin.notifications.popup.styled;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.Balloon;
import com.intellij.openapi.ui.popup.BalloonBuilder;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.ui.components.JBCheckBox;
import com.talnolio.javarebel.idea.plugin.logger.Log;
import com.talnolio.javarebel.idea.plugin.logger.LoggerManager;
import com.talnolio.javarebel.idea.plugin.notifications.EventLog;
import com.talnolio.javarebel.idea.plugin.notifications.PopupData;
import com.talnolio.javarebel.idea.plugin.notifications.popup.HtmlUtils;
import com.talnolio.javarebel.idea.plugin.notifications.popup.JRebelPopupHandler;
import com.talnolio.javarebel.idea.plugin.settings.JRebelProjectProperties;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class RebelXmlMissingHandler extends JPanel implements JRebelPopupHandler {

  private static Log log = LoggerManager.getInstance().getLogger("Notifications");
  /**
   * Cap on artifact names shown in the balloon; the event log and debug output pass
   * Integer.MAX_VALUE instead.
   */
  private static final int NUM_ARFTIFACTS_SHOWN = 5;

  private String title = HtmlUtils.fullJRebelHtml("", " may not be configured correctly!");
  private JLabel label;

  private static final long FADE_OUT = 15000L;

  public RebelXmlMissingHandler() {
    setLayout(new BorderLayout(15, 5));
    setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
  }

  @Override
  public Balloon handle(PopupData data) {
    // The panel is rebuilt on every call because the factory keeps a single instance of this
    // handler and reuses it.
    initUI(data);
    JBPopupFactory factory = JBPopupFactory.getInstance();
    BalloonBuilder builder = factory.createDialogBalloonBuilder(this, title);
    builder.setFadeoutTime(FADE_OUT);
    // The balloon is only returned when the notification is enabled; otherwise callers get null
    // and must handle it.
    if (!isDisabled(data.getProject())) {
      logEvent(data);
      return builder.createBalloon();
    }
    if (log.isDebugEnabled()) {
      log.debug(getMissingText(data, "\n", Integer.MAX_VALUE));
    }
    return null;
  }

  private void logEvent(PopupData data) {
    String text = getMissingText(data, "\n", Integer.MAX_VALUE);
    EventLog.getInstance().warn("JRebel may not be configured correctly", text);
  }

  /**
   * Sets label text and resizes the message popup pane.
   * Puts a "do not show me this again" checkbox below the message.
   */
  private void initUI(PopupData data) {
    // Clears the previous call's components so labels and checkboxes do not pile up on a reused
    // instance.
    this.removeAll();
    String text = getMissingText(data, "<br/>", NUM_ARFTIFACTS_SHOWN);
    label = new JLabel(HtmlUtils.html(text));
    LinkedList<String> list = (LinkedList<String>) data.getCustomProperty("rebelxmlcheck.missing.data");
    // Height grows with the full list size, not the number shown: for example, 3 artifacts give
    // 110 + 13 * 3 = 149 pixels.
    this.setPreferredSize(new Dimension(330, 110+13*list.size()));
    add(new JLabel(MessageHandler.warning), BorderLayout.WEST);
    add(label, BorderLayout.CENTER);
    final JBCheckBox box = new JBCheckBox("Do not show me this again");
    // The checkbox starts from the stored setting, and the listener below writes every state
    // change straight back to the project properties.
    box.setSelected(isDisabled(data.getProject()));
    box.addChangeListener(
        getChangeListener(data.getProject(), box)
    );
    JPanel panel = new JPanel();
    panel.add(box);
    add(panel, BorderLayout.SOUTH);
    this.revalidate();
    this.repaint();
  }

  /**
   * The header pluralises by count, so 1 gives "1 artifact is missing" and 7 gives "7 artifacts
   * are missing". The loop compares the post-incremented index against the cap. With cap 5 and 7
   * names, items 0 to 4 are appended, and at i == 5 the check 7 > 6 holds, so "2 more
   * artifacts..." is appended and the loop stops. With 6 names, 6 > 6 fails, so the sixth name is
   * shown instead of a "1 more" line.
   */
  private String getMissingText(PopupData data, String linebreak, int numberOfArtifactsShown) {
    LinkedList<String> list = (LinkedList<String>) data.getCustomProperty("rebelxmlcheck.missing.data");
    String text = HtmlUtils.largeText(list.size() + " artifact" + (list.size()==1 ? " is" : "s are") + " missing rebel.xml<br/>");
    int i = 0;
    for (String str : list)
      if (i++ == numberOfArtifactsShown && list.size() > numberOfArtifactsShown+1) {
        text += (list.size()-numberOfArtifactsShown) + " more artifacts..." + linebreak;
        break;
      } else text += str + linebreak;
    return text;
  }

  public ChangeListener getChangeListener(final Project project, final JBCheckBox box) {
    return new ChangeListener() {
      @Override
      public void stateChanged(ChangeEvent e) {
        setDisabled(project, box.isSelected());
      }
    };
  }

  /**
   * The stored property means "show", so it is inverted here and in setDisabled.
   */
  public boolean isDisabled(Project project) {
    return !project.getComponent(JRebelProjectProperties.class).isShowRebelXmlMissingNotification();
  }

  public void setDisabled(Project project, boolean value) {
    project.getComponent(JRebelProjectProperties.class).setShowRebelXmlMissingNotification(!value);
  }
}
