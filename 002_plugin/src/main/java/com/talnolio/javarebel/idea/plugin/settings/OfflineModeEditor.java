/*
 * Builds and drives the offline lease panel: a spinner for the lease length of one to seven days,
 * a status label, and one button that either starts an offline lease or ends the current one.
 * $$$setupUI$$$ lays out the components. refreshStatus reads the licensing status and sets the
 * button caption, the label text and which controls are enabled. It runs again after each button
 * press and whenever the license server URL option changes. The spinner value is the only editable
 * setting: isModified, apply and reset compare it with, store it in or reload it from the
 * configured offline lease duration.
 */
package com.talnolio.javarebel.idea.plugin.settings;

import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.talnolio.javarebel.idea.plugin.activation.JRebelIntegration;
import com.talnolio.javarebel.idea.plugin.notifications.popup.HtmlUtils;
import com.talnolio.javarebel.idea.plugin.settings.misc.JHyperLabel;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.JTextPane;
import javax.swing.SpinnerNumberModel;

import org.zeroturnaround.common.options.IOption;
import org.zeroturnaround.common.options.IValueChangedListener;
import org.zeroturnaround.jrebel.client.config.JRebelConfiguration;
import org.zeroturnaround.jrebel.client.licensing.LicensingStatus;
import org.zeroturnaround.jrebel.client.stats.TimeAmount;

public class OfflineModeEditor {
  private JPanel rootComponent;
  private JTextPane introduction;
  private JSpinner spinner;
  private JButton activateButton;
  private JLabel offlineModeLabel;
  private JLabel configure;
  /**
   * Kept in a final field so the same instance is passed to both addValueChangedListener and
   * removeValueChangedListener.
   */
  private final IValueChangedListener<String> licenseServerUrlListener = new IValueChangedListener<String>() {
    @Override
    public void valueChanged(IOption<String> option) {
      refreshStatus();
    }
  };

  public OfflineModeEditor() {
    // Layout comes first because refreshStatus and the button listener use the components it
    // creates.
    $$$setupUI$$$();
    // A null background lets the text pane take its parent's background, so the introduction reads
    // as plain text.
    introduction.setBackground(null);
    this.refreshStatus();

    this.activateButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        LicensingStatus status = JRebelIntegration.getInstance().getLicensing().getLicensingStatus();
        // The press works as a toggle: an active offline lease is ended, otherwise a new lease is
        // requested for the spinner's number of days.
        boolean isOfflineActive = status.license != null && status.license.isOfflineLease();
        activateButton.setText("Please wait...");
        if( isOfflineActive ) {
          LicenseServerUtils.goOnline();
        } else {
          LicenseServerUtils.goOffline(Integer.parseInt(spinner.getValue().toString()));
        }

        // The waiting caption stays until this call replaces it with Activate or Deactivate to
        // match the new status.
        refreshStatus();

      }
    });

    // The listener is registered on the shared configuration, so the status follows changes to the
    // server URL; dispose takes it off again.
    JRebelConfiguration.getDefault().licenseServerUrl().addValueChangedListener(licenseServerUrlListener);
  }

  public void dispose() {
    JRebelConfiguration.getDefault().licenseServerUrl().removeValueChangedListener(licenseServerUrlListener);
  }

  public void refreshStatus( ) {
    // get the computed status
    LicensingStatus status = JRebelIntegration.getInstance().getLicensing().getLicensingStatus();
    boolean isOfflineActive = status.license != null && status.license.isOfflineLease();
    // change button
    activateButton.setText( (isOfflineActive) ? "Deactivate" : "Activate" );

    // fill offline mode status
    if( isOfflineActive ) {
      // Remaining lease time. Example: a lease ending 90,000,000 ms from now gives 25 hours, which
      // TimeFormatter renders as days, hours and minutes. A lease already past its end gives a
      // negative amount, and the label keeps its previous text.
      long milliseconds = (status.license.getValidUntil().getTimeInMillis() - System.currentTimeMillis());
      TimeAmount tm = TimeAmount.milliseconds(milliseconds);
      if( tm.toMilliseconds() >= 0 ) {
        offlineModeLabel.setText(HtmlUtils.html("Offline Mode is: ACTIVE (" + TimeFormatter.toDaysHoursMinutes(tm) +" left)"));
      }
    } else {
      offlineModeLabel.setText(HtmlUtils.html("Offline Mode is: NOT ACTIVE"));
    }

    // offline mode needs a license server license (type 3); otherwise only deactivation stays possible
    if( status.license != null && status.license.getLicenseType() == 3) {
      activateButton.setEnabled(true);
      spinner.setEnabled(!isOfflineActive);
      configure.setVisible(false);
    } else {
      // This replaces any status text set above, including the remaining time of an active lease.
      offlineModeLabel.setText("License Server is not configured.");
      configure.setVisible(true);
      if( !isOfflineActive )
        activateButton.setEnabled(false);
      spinner.setEnabled(false);
    }

  }

  public JComponent getRootComponent() {
    return rootComponent;
  }

  public boolean isModified() {
    // The spinner model holds an Integer, so converting it to text and back gives the same number.
    int value = Integer.parseInt(spinner.getValue().toString());
    return value != JRebelConfiguration.getDefault().offlineLeaseDuration().getValueOrDefault();
  }

  public void apply() {
    JRebelConfiguration.getDefault().offlineLeaseDuration().setValue(Integer.parseInt(spinner.getValue().toString()));
  }

  private void createUIComponents() {
    Integer leaseDays = JRebelConfiguration.getDefault().offlineLeaseDuration().getValueOrDefault();
    // The configured duration must lie between one and seven; otherwise SpinnerNumberModel rejects
    // it with an IllegalArgumentException and the editor cannot be built.
    spinner = new JSpinner(new SpinnerNumberModel(leaseDays, Integer.valueOf(1), Integer.valueOf(7), Integer.valueOf(1)));
    // The default editor shows the number without letting it be typed, so the value changes only
    // through the arrows, within the model's range.
    spinner.setEditor(new JSpinner.DefaultEditor(spinner) );
    offlineModeLabel = new JLabel("");
    configure = new JHyperLabel("Configure", new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        new ActivationConfigurable().show();
      }
    });
  }

  public void reset() {
    spinner.setValue(JRebelConfiguration.getDefault().offlineLeaseDuration().getValueOrDefault());
  }

  // UI designer generated layout
  private void $$$setupUI$$$() {
    // Runs first because spinner, offlineModeLabel and configure are created there and added to
    // the layout below.
    createUIComponents();
    final JPanel root = new JPanel();
    rootComponent = root;
    // Three rows: the introduction, the status block, and a spacer that takes up spare vertical
    // space.
    root.setLayout(new GridLayoutManager(3, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));

    final JPanel introPanel = new JPanel();
    introPanel.setLayout(new GridLayoutManager(3, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
    root.add(introPanel, new GridConstraints(0, 0, 1, 1, 0, 3, 3, 3, null, null, null));
    introPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(), null, 0, 0, null, null));
    final JTextPane introPane = new JTextPane();
    introduction = introPane;
    introPane.setText("JRebel License Server allows you to go to so called Offline Mode for a specified amount of time. Since activated Offline Mode will allow you to use JRebel without established License Server connection (i.e. in places where license server is not available such as a customer office, etc).\n\nPlease note that during this period your license will be reserved for this instance of JRebel and not be available for anyone else.\n ");
    introPanel.add(introPane, new GridConstraints(0, 0, 1, 2, 0, 3, 6, 6, null, new Dimension(150, 50), null));
    introPanel.add(new JSeparator(), new GridConstraints(2, 1, 1, 1, 0, 1, 6, 0, null, null, null));
    final JLabel statusTitle = new JLabel();
    statusTitle.setText("Offline Mode Status");
    introPanel.add(statusTitle, new GridConstraints(2, 0, 1, 1, 8, 0, 0, 0, null, null, null));

    root.add(new Spacer(), new GridConstraints(2, 0, 1, 1, 0, 2, 1, 6, null, null, null));

    final JPanel statusPanel = new JPanel();
    // Row 0 holds the status label, the Configure link, a spacer, and the duration controls
    // spanning the last two columns; row 1 holds the button.
    statusPanel.setLayout(new GridLayoutManager(2, 5, new Insets(0, 0, 0, 0), -1, -1, false, false));
    root.add(statusPanel, new GridConstraints(1, 0, 1, 1, 0, 3, 3, 3, null, null, null));
    statusPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(), null, 0, 0, null,
        SystemColor.activeCaptionBorder));
    // Placeholder text, which refreshStatus overwrites right after setup.
    offlineModeLabel.setText("Offline mode");
    statusPanel.add(offlineModeLabel, new GridConstraints(0, 0, 1, 1, 8, 0, 0, 0, null, null, null));
    statusPanel.add(new Spacer(), new GridConstraints(0, 2, 1, 1, 0, 1, 6, 1, null, null, null));
    final JButton button = new JButton();
    activateButton = button;
    button.setText("Activate");
    statusPanel.add(button, new GridConstraints(1, 0, 1, 1, 0, 1, 3, 0, null, null, null));

    final JPanel durationPanel = new JPanel();
    durationPanel.setLayout(new GridLayoutManager(1, 3, new Insets(0, 0, 0, 0), -1, -1, false, false));
    statusPanel.add(durationPanel, new GridConstraints(0, 3, 1, 2, 0, 3, 3, 3, null, null, null));
    durationPanel.add(spinner,
        new GridConstraints(0, 1, 1, 1, 4, 0, 6, 0, null, new Dimension(40, -1), new Dimension(40, -1)));
    final JLabel daysLabel = new JLabel();
    daysLabel.setText("days");
    durationPanel.add(daysLabel, new GridConstraints(0, 2, 1, 1, 8, 0, 0, 0, null, null, null));
    final JLabel durationLabel = new JLabel();
    durationLabel.setText("Offline mode duration:");
    durationPanel.add(durationLabel, new GridConstraints(0, 0, 1, 1, 8, 0, 0, 0, null, null, null));

    configure.setText("Configure");
    statusPanel.add(configure, new GridConstraints(0, 1, 1, 1, 8, 0, 0, 0, null, null, null));
  }

  /**
   * Returns the same panel as getRootComponent.
   */
  public JComponent $$$getRootComponent$$$() {
    return rootComponent;
  }
}
