/*
 * Lays out the tour, with the page index on the west and the page content on the east, and hands
 * the shared IndexPanel to ContentPanel.
 */
package com.talnolio.javarebel.idea.plugin.quicktour;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

public class TourPanel extends JPanel {

  /**
   * Initialised at declaration, so it already exists when the constructor passes it to
   * ContentPanel for populating.
   */
  IndexPanel indexPanel = new IndexPanel();
  ContentPanel contentPanel;

  public TourPanel(final ActionListener activate) {
    this(activate, 0);
  }

  public TourPanel(final ActionListener activate, int index) {
    contentPanel = new ContentPanel(activate, indexPanel, index);
    setLayout(new BorderLayout());
    setPreferredSize(new Dimension(800, 500));
    add(indexPanel, BorderLayout.WEST);
    add(contentPanel, BorderLayout.EAST);
  }

}
