/*
 * Left-hand index for the quick tour, with one ClickableLabel per page in a single-column grid and
 * a transparent filler cell at the end. A map from page to label lets markAsSelected restyle
 * labels. A label click marks its own page and then notifies the PageClickListener, so
 * ContentPanel receives pages that are already highlighted.
 */
package com.talnolio.javarebel.idea.plugin.quicktour;

import com.talnolio.javarebel.idea.plugin.quicktour.page.Page;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class IndexPanel extends JPanel {

  private Dimension MIN_CELL_SIZE = new Dimension(60, 30);

  private Collection<Page> pages;

  private PageClickListener listener;

  private Map<Page, ClickableLabel> map = new HashMap<Page, ClickableLabel>();

  private JPanel grid = new JPanel();

  public IndexPanel() {
    grid.setLayout(new GridLayout(0, 1));
    this.setPreferredSize(new Dimension(200, 500));
    this.setBackground(Color.GRAY);

    grid.setBackground(Color.GRAY);

    setLayout(new BorderLayout());
    add(grid, BorderLayout.NORTH);
  }

  /**
   * Safe to call again: the grid and map are cleared first, so labels from an earlier call are
   * dropped.
   */
  public void populate(Collection<Page> pages) {
    this.pages = pages;
    grid.removeAll();
    map.clear();
    for (Page p : pages) {
      ClickableLabel label = new ClickableLabel(
          p.getTitle(),
          getActionListenerForPage(p)
      );

      map.put(p, label);
      grid.add(label);
    }
    grid.add(forceGridSizeBigger());
    revalidate();
    repaint();
  }

  /**
   * The transparent filler takes an extra grid cell of at least 60 by 30, so the label rows get
   * more height.
   */
  public JComponent forceGridSizeBigger() {
    JPanel filler = new JPanel();
    filler.setPreferredSize(MIN_CELL_SIZE);
    grid.add(filler);
    filler.setOpaque(false);
    return filler;
  }

  public void setPageClickListener(PageClickListener listener) {
    this.listener = listener;
  }

  public ActionListener getActionListenerForPage(final Page page) {
    return new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        markAsSelected(page);
        // Clicks before setPageClickListener only change the highlight.
        if (listener != null) {
          listener.onClick(page);
        }
      }
    };
  }

  /**
   * Resets every label, then selects one, so exactly one label looks selected; the page must have
   * been passed to populate.
   */
  public void markAsSelected(Page page) {
    for (ClickableLabel label : map.values()) {
      label.setNotSelected();
    }
    map.get(page).setSelected();
  }
}
