// Stand-in for the host platform (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package com.intellij.ui;

import com.intellij.openapi.ui.popup.Balloon;
import com.intellij.openapi.ui.popup.JBPopupListener;
import com.intellij.openapi.ui.popup.LightweightWindowEvent;
import com.intellij.ui.awt.RelativePoint;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * A balloon is a small undecorated window with a title, a close button and the content; it hides
 * itself after the fade-out time.
 */
public class BalloonImpl implements Balloon {

  private final JComponent content;
  private final String title;
  private final Color fillColor;
  private final long fadeoutTime;
  private final boolean closeButtonEnabled;
  private final List<JBPopupListener> listeners = new ArrayList<JBPopupListener>();
  private JWindow window;
  private boolean disposed;

  public BalloonImpl(JComponent content, String title, Color fillColor, long fadeoutTime, boolean closeButtonEnabled) {
    this.content = content;
    this.title = title;
    this.fillColor = fillColor;
    this.fadeoutTime = fadeoutTime;
    this.closeButtonEnabled = closeButtonEnabled;
  }

  /** At the target point, the balloon's lower right corner there, inside the target. */
  public void show(RelativePoint target, Position preferredPosition) {
    if (!open(target.getComponent())) {
      return;
    }
    // preferredPosition is ignored here. The platform puts the balloon on that side of the target.
    Point p = target.getScreenPoint();
    window.setLocation(Math.max(0, p.x - window.getWidth() - 10), Math.max(0, p.y - window.getHeight() - 10));
    window.setVisible(true);
  }

  public void showInCenterOf(JComponent component) {
    if (!open(component)) {
      return;
    }
    window.setLocationRelativeTo(component);
    window.setVisible(true);
  }

  private boolean open(Component target) {
    if (disposed) {
      return false;
    }
    for (JBPopupListener l : new ArrayList<JBPopupListener>(listeners)) {
      l.beforeShown(new LightweightWindowEvent(this));
    }
    Window owner = target instanceof Window ? (Window) target : SwingUtilities.getWindowAncestor(target);
    window = new JWindow(owner);
    JPanel panel = new JPanel(new BorderLayout(5, 5));
    panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY),
        BorderFactory.createEmptyBorder(5, 5, 5, 5)));
    if (fillColor != null) {
      panel.setBackground(fillColor);
    }
    JPanel top = new JPanel(new BorderLayout());
    top.setOpaque(false);
    if (title != null) {
      top.add(new JLabel(title), BorderLayout.CENTER);
    }
    if (closeButtonEnabled) {
      JButton close = new JButton("x");
      close.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          hide();
        }
      });
      top.add(close, BorderLayout.EAST);
    }
    panel.add(top, BorderLayout.NORTH);
    panel.add(content, BorderLayout.CENTER);
    window.add(panel);
    window.pack();
    if (fadeoutTime > 0) {
      Timer timer = new Timer((int) Math.min(fadeoutTime, Integer.MAX_VALUE), new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          hide();
        }
      });
      timer.setRepeats(false);
      timer.start();
    }
    return true;
  }

  public void hide() {
    if (disposed) {
      return;
    }
    disposed = true;
    if (window != null) {
      window.dispose();
    }
    for (JBPopupListener l : new ArrayList<JBPopupListener>(listeners)) {
      l.onClosed(new LightweightWindowEvent(this));
    }
  }

  public void dispose() {
    hide();
  }

  public boolean isDisposed() {
    return disposed;
  }

  public void addListener(JBPopupListener listener) {
    listeners.add(listener);
  }

  /**
   * Empty here. The platform turns the balloon's show and hide animation on or off.
   */
  public void setAnimationEnabled(boolean enabled) {
  }
}
