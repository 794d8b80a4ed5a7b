/*
 * Right-hand side of the quick tour, showing one page at a time and keeping the button bar and the
 * index panel in step. Pages sit in a fixed list, and the current position is held in index, which
 * the Next and Previous listeners and switchTo update. Each navigation removes everything, re-adds
 * the current page and the button bar, picks the bar's stage from the position, then revalidates.
 * The constructor fills the IndexPanel with the same page list and subscribes to its clicks, so
 * picks from either side land on the same index.
 */
package com.talnolio.javarebel.idea.plugin.quicktour;

import com.talnolio.javarebel.idea.plugin.quicktour.page.ConfigurationPage;
import com.talnolio.javarebel.idea.plugin.quicktour.page.HelpPage;
import com.talnolio.javarebel.idea.plugin.quicktour.page.IntroductionPage;
import com.talnolio.javarebel.idea.plugin.quicktour.page.LocalAppPage;
import com.talnolio.javarebel.idea.plugin.quicktour.page.MavenIntegrationPage;
import com.talnolio.javarebel.idea.plugin.quicktour.page.ModuleFacetPage;
import com.talnolio.javarebel.idea.plugin.quicktour.page.Page;
import com.talnolio.javarebel.idea.plugin.quicktour.page.RemoteAppPage;
import com.talnolio.javarebel.idea.plugin.quicktour.page.ToolWindowPage;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JPanel;

public class ContentPanel extends JPanel {

  private ButtonPanel buttonPanel;

  /**
   * Position in pages of the page now shown; it must stay within 0 and pages.size() - 1.
   */
  private volatile int index;

  private ArrayList<Page> pages = new ArrayList<Page>();
  private IndexPanel indexPanel;

  public ContentPanel(final ActionListener activate, IndexPanel indexPanel) {
    this(activate, indexPanel, 0);
  }

  public ContentPanel(final ActionListener activate, IndexPanel indexPanel, int index) {
    pages.add(new IntroductionPage());
    pages.add(new LocalAppPage());
    pages.add(new RemoteAppPage());
    pages.add(new ToolWindowPage());
    pages.add(new MavenIntegrationPage());
    pages.add(new ModuleFacetPage());
    pages.add(new ConfigurationPage());
    pages.add(new HelpPage());

    this.indexPanel = indexPanel;

    // The IndexPanel must be populated before markAsSelected below, since it can only select pages
    // it has labels for.
    indexPanel.populate(pages);
    indexPanel.setPageClickListener(
        getPageClickListener()
    );

    this.setPreferredSize(new Dimension(600, 500));

    setLayout(new BorderLayout());

    buttonPanel = new ButtonPanel(
        getNextAction(),
        getPreviousAction(),
        activate
    );

    // A single-page list goes straight to the end stage, so Activate shows at once.
    if (pages.size() > 1) buttonPanel.beginStage();
    else buttonPanel.endStage();

    add(pages.get(index), BorderLayout.NORTH);
    this.index = index;
    indexPanel.markAsSelected(pages.get(index));

    add(buttonPanel, BorderLayout.SOUTH);

  }

  private PageClickListener getPageClickListener() {
    return new PageClickListener() {
      @Override
      public void onClick(Page page) {
        switchTo(page);
      }
    };
  }

  /**
   * Linear search by equals; the page must be in the list, since a miss leaves count equal to
   * pages.size().
   */
  private void switchTo(Page page) {
    Iterator<Page> it = pages.iterator();
    int count = 0;
    while (it.hasNext()) {
      Page p = it.next();
      if (p.equals(page)) {
        break;
      }
      count++;
    }
    switchTo(count);
  }

  private void switchTo(int index) {
    // markAsSelected is not called here because the IndexPanel already marks the clicked label
    // before it calls the listener.
    this.index = index;

    removeAll();
    add(pages.get(index), BorderLayout.NORTH);
    add(buttonPanel, BorderLayout.SOUTH);
    // The last-page check comes before the first-page check, so a one-page list shows the end
    // stage, matching the constructor.
    if (index == pages.size()-1) buttonPanel.endStage();
    else if (index == 0) buttonPanel.beginStage();
    else buttonPanel.middleStage();
    revalidate();
    repaint();
  }

  private ActionListener getNextAction() {
    return new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // At the last page Next does nothing except re-mark the current page. With 8 pages, index
        // 6 moves to 7 and the bar switches to the end stage.
        if (index < pages.size()-1) {
          removeAll();
          add(pages.get(++index), BorderLayout.NORTH);
          add(buttonPanel, BorderLayout.SOUTH);
          if (index == pages.size()-1) buttonPanel.endStage();
          else buttonPanel.middleStage();
        }
        indexPanel.markAsSelected(pages.get(index));
        revalidate();
        repaint();
      }
    };
  }

  private ActionListener getPreviousAction() {
    return new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // At the first page Previous only re-marks the current page; moving from index 1 to 0
        // restores the begin stage.
        if (index > 0) {
          removeAll();
          add(pages.get(--index), BorderLayout.NORTH);
          add(buttonPanel, BorderLayout.SOUTH);
          if (index == 0) buttonPanel.beginStage();
          else buttonPanel.middleStage();
        }
        indexPanel.markAsSelected(pages.get(index));
        revalidate();
        repaint();
      }
    };
  }

}
