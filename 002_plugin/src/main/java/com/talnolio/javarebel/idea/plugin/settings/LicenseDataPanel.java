/*
 * Shows the current licensing status as label and value pairs in a two-column grid, with an
 * activation link on the right when the license type is valid. Each refresh shows a waiting label
 * and hands the status fetch to one static single-thread executor that every panel shares, so
 * fetches run one at a time in the order they were submitted. The fetched status goes to init,
 * which clears the panel and rebuilds it. The private add and wrap overloads turn each text, icon
 * or component into a left-aligned cell, and calling them in pairs fills one grid row per label
 * and value.
 */
package com.talnolio.javarebel.idea.plugin.settings;

import com.intellij.openapi.util.IconLoader;
import com.talnolio.javarebel.idea.plugin.actions.ActivateAction;
import com.talnolio.javarebel.idea.plugin.activation.JRebelIntegration;
import com.talnolio.javarebel.idea.plugin.notifications.popup.HtmlUtils;
import com.talnolio.javarebel.idea.plugin.settings.misc.JHyperLabel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingWorker;

import org.zeroturnaround.jrebel.client.licensing.LicensingStatus;

/**
 * Displays base info about license.
 * The licensing status is fetched in the background on every refresh.
 */
public class LicenseDataPanel extends JPanel {

  public static final Icon VALID_ICON = IconLoader.findIcon("/icons/errorsOK.png");
  public static final Icon ERROR_ICON = IconLoader.findIcon("/icons/errorsFound.png");
  public static Executor executor = Executors.newSingleThreadExecutor();
  
  public static final String STATUS_KEY = "license.status.obj";

  /**
   * Zero rows with two columns lets the grid grow by one row for every two cells, so the add
   * helpers must be called in label and value pairs to keep the rows aligned.
   */
  private JPanel grid = new JPanel(new GridLayout(0, 2));
  /**
   * Not cleared by init, but adding the same link again moves it rather than duplicating it, since
   * a Swing component has only one parent.
   */
  private JPanel rightGrid = new JPanel(new GridLayout(4, 1));

  private JLabel activate = new JHyperLabel("Open activation dialog", ActivateAction.activate());

  public LicenseDataPanel() {
    refresh();
  }

  public void refresh() {
    setLayout(new BorderLayout());
    // Placeholder only; init removes it with removeAll.
    add(new JLabel("Acquiring license data..."), BorderLayout.CENTER);
    exec();
  }

  private void exec(){
    executor.execute(new Runnable() {
      public void run() {
        final LicensingStatus status = JRebelIntegration.getInstance().getLicensing().getLicensingStatus();
        SwingWorker worker = new SwingWorker() {
          protected Object doInBackground() throws Exception {
            init(status);
            return null;
          }
        };
        worker.run();
      }
    });
  }

  private void init(LicensingStatus status) {
    // Both the panel and the grid are emptied so that a repeated refresh starts over instead of
    // appending rows to the previous ones.
    removeAll();
    grid.removeAll();
    DateFormat dateFormat = SimpleDateFormat.getDateInstance();
    add(grid, BorderLayout.WEST);
    if( status.hasValidLicenseType()) {
      add(rightGrid, BorderLayout.EAST);
      rightGrid.add(activate);
      String type = LicenseInfoFormatter.translateLicenseType(status.license.getLicenseType());
      Calendar validTo = status.license.getValidUntil();
      if (status.isValid()) {
        add(HtmlUtils.html(HtmlUtils.fat("License: ")), HtmlUtils.html(HtmlUtils.fat("VALID")), VALID_ICON);
      } else { //not valid
        // Example: a license that fails the check and whose end date is before now shows EXPIRED;
        // with no end date or a future one, it shows the status error text if there is one,
        // otherwise NOT VALID.
        if (validTo != null && validTo.before(new GregorianCalendar()))
          add(HtmlUtils.html(HtmlUtils.fat("License: ")), HtmlUtils.html(HtmlUtils.fat("EXPIRED")), ERROR_ICON);
        else {
          add(HtmlUtils.html(HtmlUtils.fat("License: ")), HtmlUtils.html(HtmlUtils.fat(status.hasError() ? status.error: "NOT VALID")), ERROR_ICON);
        }
      }

      add(HtmlUtils.html(HtmlUtils.fat("License type: ")), type);
      // Expiry and licensee rows appear only when the license supplies them, so this branch builds
      // two to four rows.
      if (validTo != null) {
        add(HtmlUtils.html(HtmlUtils.fat("Expires: ")), dateFormat.format(validTo.getTime()));
      }
      String registered = status.license.getLicenseeName();
      if (registered != null) add(HtmlUtils.html(HtmlUtils.fat("Licensed to: ")), registered);
    }
    else {
      final JPanel panel = new JPanel(new FlowLayout());
      panel.add(new JLabel("JRebel is not activated. "));
      panel.add(new JHyperLabel("Get license", "http://vendor.example/offline-registration/?source=intellij-config"));
      panel.add(new JLabel("and"));
      panel.add(new JHyperLabel("activate", new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          new ActivationConfigurable().show();
        }
      }));
      // This resolves to the private add(JComponent) overload, so the prompt goes into the grid as
      // a wrapped cell, not into the centre of the BorderLayout.
      add(panel);
    }
    revalidate();
  }

  private JComponent wrap (String text) {
    final JLabel label = new JLabel(text);
    return wrap(label);
  }

  private JComponent wrap (String text, Icon icon) {
    final JLabel label = new JLabel(text);
    label.setIcon(icon);
    return wrap(label);
  }

  /**
   * At WEST of its own BorderLayout panel the component keeps its preferred width and stays
   * left-aligned instead of stretching across the grid cell.
   */
  private JComponent wrap (JComponent c) {
    JPanel p = new JPanel(new BorderLayout());
    p.add(c, BorderLayout.WEST);
    return p;
  }

  private void add (String text) {
    grid.add(wrap(text));
  }

  private void add (JComponent c) {
    grid.add(wrap(c));
  }

  private void add (JComponent e1, JComponent e2)  {
    add(wrap(e1));
    add(wrap(e2));
  }

  private void add (String e1, String e2) {
    add(e1);
    add(e2);
  }

  private void add (String e1, String e2, Icon icon) {
    add(e1);
    add(e2, icon);
  }

  private void add (String text, Icon icon) {
    grid.add(wrap(text, icon));
  }

}
