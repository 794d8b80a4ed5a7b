// Stand-in for the host platform (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package com.intellij.openapi.ui.popup;

import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.Icon;
import javax.swing.JEditorPane;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.HyperlinkListener;

/**
 * An application service: the application's JBPopupFactory component when it has one, else the
 * host's own.
 */
public class JBPopupFactory {

  private static final JBPopupFactory DEFAULT = new JBPopupFactory();

  public static JBPopupFactory getInstance() {
    Application app = ApplicationManager.getApplication();
    JBPopupFactory factory = app == null ? null : app.getComponent(JBPopupFactory.class);
    return factory != null ? factory : DEFAULT;
  }

  public BalloonBuilder createBalloonBuilder(JComponent content) {
    return new BalloonBuilder(content, null);
  }

  public BalloonBuilder createDialogBalloonBuilder(JComponent content, String title) {
    return new BalloonBuilder(content, title);
  }

  /** The HTML text beside the icon, on the fill colour; links go to the listener. */
  public BalloonBuilder createHtmlTextBalloonBuilder(String htmlContent, Icon icon, Color fillColor, HyperlinkListener listener) {
    JEditorPane text = new JEditorPane("text/html", htmlContent);
    text.setEditable(false);
    text.setOpaque(false);
    if (listener != null) {
      text.addHyperlinkListener(listener);
    }
    JPanel content = new JPanel(new BorderLayout(10, 0));
    content.setBackground(fillColor);
    content.add(new JLabel(icon), BorderLayout.WEST);
    content.add(text, BorderLayout.CENTER);
    return new BalloonBuilder(content, null).setFillColor(fillColor);
  }
}
