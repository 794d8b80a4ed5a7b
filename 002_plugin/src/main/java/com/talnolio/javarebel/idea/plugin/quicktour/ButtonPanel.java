package com.talnolio.javarebel.idea.plugin.quicktour;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Four-slot button bar for the quick tour, whose three stage methods rebuild the bar for the
 * first, a middle or the last page. Each stage always adds all four buttons and hides some, so the
 * one-row, four-column grid keeps its cell count. "Activate" and "Skip and Activate" share the
 * same activate listener.
 */
public class ButtonPanel extends JPanel {

  private JButton activate;
  private JButton skip;
  private JButton previous;
  private JButton next;

  public ButtonPanel(ActionListener nextAction, ActionListener previousAction, ActionListener activateAction) {
    this.setPreferredSize(new Dimension(600, 40));
    activate = new JButton("Activate");
    skip = new JButton("Skip and Activate");

    previous = new JButton("Previous");
    next = new JButton("Next");

    activate.addActionListener(activateAction);
    skip.addActionListener(activateAction);
    previous.addActionListener(previousAction);
    next.addActionListener(nextAction);

    setLayout(new GridLayout(0, 4));
  }

  public void beginStage() {
    this.removeAll();
    put(skip, true);
    put(previous, false);
    put(activate, false);
    put(next, true);
  }

  public void middleStage() {
    this.removeAll();
    put(skip, true);
    put(activate, false);
    put(previous, true);
    put(next, true);
  }

  public void endStage() {
    this.removeAll();
    put(skip, false);
    put(next, false);
    put(previous, true);
    put(activate, true);
  }

  /**
   * Wrapping the button in a FlowLayout panel keeps it at its preferred size instead of stretching
   * to fill the grid cell; a hidden button still leaves its wrapper cell in place.
   */
  public void put(JButton button, boolean visible) {
    JPanel wpanel = new JPanel();
    wpanel.setLayout(new FlowLayout());
    wpanel.add(button);
    this.add(wpanel);
    button.setVisible(visible);
  }
}
