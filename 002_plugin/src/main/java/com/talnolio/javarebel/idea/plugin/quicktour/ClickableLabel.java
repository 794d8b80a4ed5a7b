/*
 * Index-panel label that runs an ActionListener when the mouse is released over it, and switches
 * between a selected look (dark text, lowered bevel border) and an unselected look (white text, no
 * border). The plain title is kept so each restyle wraps the original text rather than
 * already-wrapped HTML.
 */
package com.talnolio.javarebel.idea.plugin.quicktour;

import com.talnolio.javarebel.idea.plugin.notifications.popup.HtmlUtils;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.border.BevelBorder;

public class ClickableLabel extends JLabel {

  public static final Color SELECTED_COLOR = new Color(92, 230, 138);

  ActionListener action;
  /**
   * Un-styled title; both looks are rebuilt from it each time.
   */
  private String originalText;

  public ClickableLabel(String text, final ActionListener action) {
    super(text);
    this.originalText = text;
    this.action = action;
    setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    setOpaque(true);
    addMouseListener(new MouseListener() {
      @Override
      public void mouseClicked(MouseEvent e) {

      }

      @Override
      public void mousePressed(MouseEvent e) {

      }

      @Override
      public void mouseReleased(MouseEvent e) {
        // Fires on release, not on click, so a press-drag-release over the label still triggers
        // it. The event's source is this anonymous listener, not the label.
        action.actionPerformed(new ActionEvent(this, e.getID(), ""));
      }

      @Override
      public void mouseEntered(MouseEvent e) {

      }

      @Override
      public void mouseExited(MouseEvent e) {

      }
    });
    // New labels start in the unselected look.
    setNotSelected();
  }

  public void setSelected() {
    this.setText(htmlSelected(originalText));
    this.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
    repaint();
  }

  public void setNotSelected() {
    this.setText(htmlNotSelected(originalText));
    this.setBorder(null);
    repaint();
  }

  public String htmlSelected(String title) {
    return HtmlUtils.html(HtmlUtils.smallFat(HtmlUtils.color(title, "#111111")));
  }

  public String htmlNotSelected(String title) {
    return HtmlUtils.html(HtmlUtils.smallFat(HtmlUtils.color(title, "#FFFFFF")));
  }

}
