/*
 * Builds a settings page with a license-status section, a time-saved statistics section with a
 * redeploy-time slider, and a section of notification checkboxes. Values live in two stores: the
 * shared default configuration holds usage reporting, statistics and average redeploy time, and
 * the persistent settings state holds the two notify flags. refresh copies both stores into the
 * widgets, isModified compares the widgets with the stores, and save writes the widgets back. The
 * constructor builds the layout before anything else, because the custom widgets must exist first.
 * It then registers a license listener, and dispose must remove that listener when the page
 * closes.
 */
package com.talnolio.javarebel.idea.plugin.settings;

import com.intellij.openapi.options.ConfigurationException;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.talnolio.javarebel.idea.plugin.notifications.PersistentSettingsManager;
import com.talnolio.javarebel.idea.plugin.notifications.StatsFileManager;
import com.talnolio.javarebel.idea.plugin.notifications.popup.HtmlUtils;
import com.talnolio.javarebel.idea.plugin.settings.misc.TriggerAction;
import com.talnolio.javarebel.idea.plugin.settings.misc.TriggerBuffer;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.SystemColor;
import java.util.Collection;
import java.util.Hashtable;
import java.util.concurrent.TimeUnit;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jetbrains.annotations.NotNull;
import org.zeroturnaround.common.options.IOption;
import org.zeroturnaround.common.options.IValueChangedListener;
import org.zeroturnaround.jrebel.client.config.JRebelConfiguration;
import org.zeroturnaround.jrebel.client.stats.StatsFile;
import org.zeroturnaround.jrebel.client.stats.TimeAmount;

public class JRebelSettingsEditor {

  /**
   * Slider bounds are in seconds: 1 up to 3600, which is one hour.
   */
  private static final int SLIDER_MIN = 1;
  private static final int SLIDER_MAX = (int) TimeUnit.HOURS.toSeconds(1);

  private JPanel rootComponent;
  private JCheckBox gatherAndShowPersonalCheckBox;
  private JSlider avgTimeSlider;
  private JCheckBox reportAnonymousUsageStatisticsCheckBox;
  private JCheckBox jrebelFailCheckBox;
  private JCheckBox achievementsCheckBox;
  /**
   * Typed as JPanel, but createUIComponents assigns it only a LicenseDataPanel, so the casts in
   * the buffer action and refresh rely on that.
   */
  private JPanel licenseStatusPanel;
  private JPanel statisticsPanel;
  private JLabel avgTimeValueLabel;
  /**
   * savedLabel shows the last 30 days of saved time; savedLabel2 shows the whole recorded history.
   */
  private JLabel savedLabel;
  private JLabel savedLabel2;
  /**
   * Created in the constructor before the license listener, because the listener calls
   * scheduleTrigger on it.
   */
  private TriggerBuffer<Object> refreshBuffer;
  private IValueChangedListener licenseListener;

  public JRebelSettingsEditor() {
    // Must run first: it creates every widget that refresh and the buffer action below touch.
    $$$setupUI$$$();
    refreshBuffer = getTriggerBuffer();
    // One listener on the three license options feeds the buffer, so a burst of changes collapses
    // into one refresh; dispose takes it off again.
    licenseListener = getLicenseListener();
    JRebelConfiguration.getDefault().licenseFile().addValueChangedListener(licenseListener);
    JRebelConfiguration.getDefault().licenseServerUrl().addValueChangedListener(licenseListener);
    JRebelConfiguration.getDefault().preferredLicense().addValueChangedListener(licenseListener);
    // Fills the widgets from the stored values so the page opens showing them.
    refresh();
  }

  /**
   * Each change to any of the three license options only schedules a trigger; the refresh itself
   * happens in the buffer action.
   */
  private IValueChangedListener getLicenseListener() {
    return new IValueChangedListener() {
      @Override
      public void valueChanged(IOption option) {
        refreshBuffer.scheduleTrigger();
      }
    };
  }

  /**
   * The action ignores the collected data. It refreshes the license panel and then revalidates the
   * root, so the layout can resize to the panel's new content. Revalidation is skipped if
   * rootComponent is null.
   */
  private TriggerBuffer<Object> getTriggerBuffer() {
    return new TriggerBuffer<Object>(new TriggerAction<Object>() {
      @Override
      public void onTrigger(Collection<Object> data) {
        ((LicenseDataPanel) licenseStatusPanel).refresh();
        if (rootComponent != null) {
          rootComponent.revalidate();
        }
      }
    }, TimeAmount.milliseconds(400));
  }

  /**
   * Takes the page's listener off the shared configuration when the page closes.
   */
  public void dispose() {
    // The same listener instance registered in the constructor must be removed from each of the
    // three options it was added to.
    JRebelConfiguration.getDefault().licenseFile().removeValueChangedListener(licenseListener);
    JRebelConfiguration.getDefault().licenseServerUrl().removeValueChangedListener(licenseListener);
    JRebelConfiguration.getDefault().preferredLicense().removeValueChangedListener(licenseListener);
  }

  public JPanel getRootComponent() {
    return rootComponent;
  }

  /**
   * Returns true if any of the five widgets differs from its stored value, comparing against the
   * live stores each time.
   */
  public boolean isModified(@NotNull JRebelSettings prev) {
    JRebelConfiguration conf = JRebelConfiguration.getDefault();
    boolean mod = false;
    mod |= !conf.usageReportingEnabled().getValueOrDefault().equals(reportAnonymousUsageStatisticsCheckBox.isSelected());
    mod |= !conf.statisticsEnabled().getValueOrDefault().equals(gatherAndShowPersonalCheckBox.isSelected());
    // The slider value is autoboxed to Integer, so equals compares the numbers and not references.
    mod |= !conf.avgRedeployTime().getValueOrDefault().equals(avgTimeSlider.getValue());
    // The notify keys here must match the keys used in save and refresh, or the checkbox and the
    // stored flag drift apart.
    mod |= achievementsCheckBox.isSelected() != PersistentSettingsManager.getInstance().getState().isEnabled("notify.achievements");
    mod |= jrebelFailCheckBox.isSelected() != PersistentSettingsManager.getInstance().getState().isEnabled("notify.jrebel.fail");
    return mod;
  }

  /**
   * Writes each widget to its store. It then reads the statistics flag back from the
   * configuration, not from the checkbox, so the slider's enabled state and the labels' visibility
   * follow what the store holds after the write.
   */
  public void save() {
    JRebelConfiguration conf = JRebelConfiguration.getDefault();
    conf.usageReportingEnabled().setValue(reportAnonymousUsageStatisticsCheckBox.isSelected());
    conf.statisticsEnabled().setValue(gatherAndShowPersonalCheckBox.isSelected());
    conf.avgRedeployTime().setValue(avgTimeSlider.getValue());
    PersistentSettingsManager.getInstance().getState().set("notify.achievements", achievementsCheckBox.isSelected());
    PersistentSettingsManager.getInstance().getState().set("notify.jrebel.fail", jrebelFailCheckBox.isSelected());
    boolean statsEnabled = conf.statisticsEnabled().getValueOrDefault();
    refreshStatsUI(statsEnabled);
  }

  public void checkConfig() throws ConfigurationException {
  }

  /**
   * Creates the custom widgets that setup places by reference: the slider, the value label, both
   * saved-time labels and the license panel. Each must be non-null before setup uses it. An
   * existing slider is kept, but the labels and the license panel are made anew on every call.
   */
  private void createUIComponents() {
    if (avgTimeSlider == null) {
      // The slider starts at the stored time clamped to the top of the range. For example, a
      // stored 5400 seconds starts the slider at 3600.
      avgTimeSlider = new JSlider(SLIDER_MIN, SLIDER_MAX, maxAvgDeployVal(JRebelConfiguration.getDefault().avgRedeployTime().getValue()));
      Hashtable<Integer, JLabel> labelTable = new Hashtable<Integer, JLabel>();
      // Label keys are seconds: 1, 900, 1800, 2700 and 3600, which read as 1s, 15m, 30m, 45m and
      // 1h.
      labelTable.put(SLIDER_MIN, new JLabel("1s"));
      labelTable.put((int) TimeUnit.MINUTES.toSeconds(15), new JLabel("15m"));
      labelTable.put((int) TimeUnit.MINUTES.toSeconds(30), new JLabel("30m"));
      labelTable.put((int) TimeUnit.MINUTES.toSeconds(45), new JLabel("45m"));
      labelTable.put((int) TimeUnit.MINUTES.toSeconds(60), new JLabel("1h"));
      avgTimeSlider.setLabelTable(labelTable);
      // Major ticks fall every 60 seconds and minor ticks every 30 seconds, so the 1 to 3600 range
      // gets about 60 major marks.
      avgTimeSlider.setMajorTickSpacing(60);
      avgTimeSlider.setMinorTickSpacing(30);
      avgTimeSlider.setPaintTicks(true);
      avgTimeSlider.setPaintLabels(true);
      // Keeps the redeploy-time text in step with the slider while the user drags it.
      avgTimeSlider.addChangeListener(new ChangeListener() {
        @Override
        public void stateChanged(ChangeEvent e) {
          setSliderLabelValue(avgTimeSlider.getValue());
        }
      });
    }
    avgTimeValueLabel = new JLabel("");
    savedLabel = new JLabel();
    savedLabel2 = new JLabel();
    licenseStatusPanel = new LicenseDataPanel();
  }

  /**
   * Clamps only from above. For example, 5000 gives 3600 and 120 stays 120, while values below
   * SLIDER_MIN pass through unchanged.
   */
  public static int maxAvgDeployVal(int sliderVal) {
    return Math.min(sliderVal, SLIDER_MAX);
  }

  /**
   * Takes seconds and renders them through TimeFormatter.toMinutesAndSeconds, wrapped by
   * HtmlUtils.fat and then HtmlUtils.html.
   */
  public void setSliderLabelValue(int value) {
    avgTimeValueLabel.setText(HtmlUtils.html("Redeploy time: " + HtmlUtils.fat(TimeFormatter.toMinutesAndSeconds(value))));
  }

  /**
   * Pulls every displayed value back from the stores: the statistics flag, the redeploy time, the
   * license panel, the saved-time figures and all four checkboxes. Any unsaved edits in the
   * widgets are overwritten.
   */
  public void refresh() {
    JRebelConfiguration conf = JRebelConfiguration.getDefault();
    boolean statsEnabled = conf.statisticsEnabled().getValueOrDefault();
    refreshStatsUI(statsEnabled);
    int avgVal = conf.avgRedeployTime().getValue();
    avgTimeValueLabel.setText(Integer.toString(maxAvgDeployVal(avgVal)));
    // Uses the clamped value, so the text never shows more than an hour even when the store holds
    // more.
    setSliderLabelValue(maxAvgDeployVal(avgVal));
    // update licence status
    ((LicenseDataPanel) licenseStatusPanel).refresh();
    // refresh stats
    StatsFile stats = StatsFileManager.getInstance().getStats();
    // Two windows are shown: the last 30 days and the whole history, whose length in days comes
    // from the stats file.
    TimeAmount last30days = stats.getSavedTimeInLast(TimeAmount.days(30));
    TimeAmount allDays = stats.getTotalSavedTime();

    // If this changes the slider's value, the change listener fires and rewrites the redeploy-time
    // label from the slider.
    avgTimeSlider.setValue(conf.avgRedeployTime().getValueOrDefault());
    savedLabel.setText(HtmlUtils.html(HtmlUtils.color(
        "JRebel has saved you " + TimeFormatter.toHoursMinutesSeconds(last30days)
            + ", or " + TimeFormatter.fat(stats.getRedeploysInLast(TimeAmount.days(30)))
            + " redeploys in last 30 days.",
        "#777777")));
    savedLabel2.setText(HtmlUtils.html(HtmlUtils.color("JRebel has saved you "
        + TimeFormatter.toHoursMinutesSeconds(allDays)
        + ", or "
        + TimeFormatter.fat(stats.getTotalNumberOfRedeploys())
        + " redeploys in last "
        + stats.getNumberOfDaysRecorded()
        + " days.",
        "#777777")));
    // refresh selections
    reportAnonymousUsageStatisticsCheckBox.setSelected(conf.usageReportingEnabled().getValueOrDefault());
    // The checkboxes come last, after the statistics flag has already set the slider and label
    // states through refreshStatsUI.
    gatherAndShowPersonalCheckBox.setSelected(conf.statisticsEnabled().getValueOrDefault());
    achievementsCheckBox.setSelected(PersistentSettingsManager.getInstance().getState().isEnabled("notify.achievements"));
    jrebelFailCheckBox.setSelected(PersistentSettingsManager.getInstance().getState().isEnabled("notify.jrebel.fail"));
  }


  /**
   * When statistics are off, this disables the slider and hides both saved-time labels. The
   * checkboxes are left as they are.
   */
  private void refreshStatsUI(final boolean statsEnabled) {
    avgTimeSlider.setEnabled(statsEnabled);
    avgTimeSlider.setEnabled(statsEnabled);
    savedLabel.setVisible(statsEnabled);
    savedLabel2.setVisible(statsEnabled);
  }

  /**
   * Lays out the outer five-row grid. Row 0 holds the license section, row 1 the statistics, row 2
   * a fixed 10-pixel gap and row 3 the miscellaneous checkboxes. Row 4 is a spacer that grows,
   * pushing the content to the top. createUIComponents has to run first, because the widgets it
   * makes are placed below by reference.
   */
  private void $$$setupUI$$$() {
    createUIComponents();
    JPanel panel = new JPanel();
    rootComponent = panel;
    panel.setLayout(new GridLayoutManager(5, 4, new Insets(0, 0, 0, 0), -1, -1, false, false));
    final JPanel panel1 = new JPanel();
    panel1.setLayout(new GridLayoutManager(4, 5, new Insets(0, 0, 0, 0), -1, -1, false, false));
    panel1.setEnabled(true);
    panel.add(panel1, new GridConstraints(3, 0, 1, 4, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
    panel1.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(), null, javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, null, SystemColor.activeCaptionBorder));
    final JCheckBox checkBox1 = new JCheckBox();
    reportAnonymousUsageStatisticsCheckBox = checkBox1;
    checkBox1.setText("Report usage statistics to ZeroTurnaround");
    // The three checkboxes sit in rows 1 to 3 of this section, below the heading and separator in
    // row 0.
    panel1.add(checkBox1, new GridConstraints(1, 0, 1, 2, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 1));
    final JCheckBox checkBox2 = new JCheckBox();
    jrebelFailCheckBox = checkBox2;
    checkBox2.setText("Notify me if JRebel was unable to reload something");
    panel1.add(checkBox2, new GridConstraints(2, 0, 1, 2, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 1));
    final JCheckBox checkBox3 = new JCheckBox();
    achievementsCheckBox = checkBox3;
    checkBox3.setText("Notify me about my achievements");
    panel1.add(checkBox3, new GridConstraints(3, 0, 1, 2, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 1));
    final Spacer spacer1 = new Spacer();
    // The spacer in column 4 takes up the extra width so the checkboxes stay left-aligned.
    panel1.add(spacer1, new GridConstraints(1, 4, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
    final JSeparator separator1 = new JSeparator();
    panel1.add(separator1, new GridConstraints(0, 1, 1, 4, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
    final JLabel label1 = new JLabel();
    label1.setText("Miscellaneous");
    panel1.add(label1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final JPanel panel2 = new JPanel();
    statisticsPanel = panel2;
    panel2.setLayout(new GridLayoutManager(8, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
    panel.add(panel2, new GridConstraints(1, 0, 1, 4, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
    panel2.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(), null, javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, null, SystemColor.activeCaptionBorder));
    final JCheckBox checkBox4 = new JCheckBox();
    gatherAndShowPersonalCheckBox = checkBox4;
    checkBox4.setText("Gather and show personal time saved statistics");
    panel2.add(checkBox4, new GridConstraints(2, 0, 1, 2, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 1));
    final JLabel label2 = new JLabel();
    label2.setText("Average time it takes you to redeploy the application manually:");
    panel2.add(label2, new GridConstraints(3, 0, 1, 2, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 2));
    final JSlider slider1 = avgTimeSlider;
    // Asks the look and feel for a plain thumb rather than an arrow-shaped one.
    slider1.putClientProperty("Slider.paintThumbArrowShape", Boolean.FALSE);
    panel2.add(slider1, new GridConstraints(4, 0, 1, 2, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 1));
    final JLabel label3 = avgTimeValueLabel;
    // The setup texts here and on the two saved-time labels are replaced when the constructor
    // calls refresh.
    label3.setText("Redeploy time:");
    panel2.add(label3, new GridConstraints(5, 0, 1, 2, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 3));
    final JLabel label4 = savedLabel;
    label4.setText("Over the last1");
    panel2.add(label4, new GridConstraints(6, 0, 1, 2, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 3));
    final JLabel label5 = savedLabel2;
    label5.setText("Over the last2");
    panel2.add(label5, new GridConstraints(7, 0, 1, 2, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 3));
    final JSeparator separator2 = new JSeparator();
    panel2.add(separator2, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final JLabel label6 = new JLabel();
    label6.setText("Time Saved Statistics");
    panel2.add(label6, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final Spacer spacer2 = new Spacer();
    // Fixed 10-pixel gap above the statistics heading.
    panel2.add(spacer2, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(-1, 10), new Dimension(-1, 10)));
    final JPanel panel3 = new JPanel();
    panel3.setLayout(new GridLayoutManager(2, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
    panel.add(panel3, new GridConstraints(0, 0, 1, 4, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
    panel3.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(), null, javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, null, SystemColor.activeCaptionBorder));
    final JComponent component1 = licenseStatusPanel;
    // The license panel fills row 1, under its heading and separator.
    panel3.add(component1, new GridConstraints(1, 0, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 1));
    component1.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(), null, javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, null, null));
    final JSeparator separator3 = new JSeparator();
    panel3.add(separator3, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
    final JLabel label7 = new JLabel();
    label7.setText("JRebel License");
    panel3.add(label7, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final Spacer spacer3 = new Spacer();
    panel.add(spacer3, new GridConstraints(4, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
    final Spacer spacer4 = new Spacer();
    panel.add(spacer4, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(-1, 10), new Dimension(-1, 10)));
  }

  /**
   * Returns the same panel as getRootComponent.
   */
  public JComponent $$$getRootComponent$$$() {
    return rootComponent;
  }
}
