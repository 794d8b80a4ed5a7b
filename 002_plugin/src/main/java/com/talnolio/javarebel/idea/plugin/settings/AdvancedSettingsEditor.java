/*
 * Edits JRebel's default client configuration (log level, performance and console logging)
 * together with the plugin's own stored state (embedded agent or a jar path) through one Swing
 * form. The constructor builds the widgets, wires their listeners and then loads stored values, in
 * that order. isModified compares the controls with the stored values, checkConfig validates a
 * chosen jar, save writes the controls back and reset reloads them. The two version labels are
 * recomputed after loading, saving, switching agent and choosing a file, so they show what the
 * stored or chosen path resolves to.
 */
package com.talnolio.javarebel.idea.plugin.settings;

import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.talnolio.javarebel.idea.plugin.JRebelFileChooser;
import com.talnolio.javarebel.idea.plugin.activation.JRebelIntegration;
import com.talnolio.javarebel.idea.plugin.settings.listeners.ExploreFolderAction;
import com.talnolio.javarebel.idea.plugin.settings.misc.JHyperLabel;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

import org.zeroturnaround.jrebel.client.JRebel;
import org.zeroturnaround.jrebel.client.config.JRebelConfiguration;
import org.zeroturnaround.jrebel.client.config.LogLevel;

public class AdvancedSettingsEditor {
    private JPanel rootComponent;
    private JButton showLogButton;
    private JRadioButton off;
    private JRadioButton debug;
    private JRadioButton trace;
    private JCheckBox performanceLogSlowCheckBox;
    private JCheckBox showDebugInConsoleCheckBox;
    private JLabel helpWithSendingLogsLabel;
    private JRadioButton embedded;
    private JRadioButton other;
    private JLabel embeddedVersionLabel;
    private JLabel specifiedVersionLabel;
    /**
     * Holds the path of the chosen jar. It is editable only while the path choice is selected, and
     * its text is stored only when save runs with that choice.
     */
    private TextFieldWithBrowseButton jarField;

    /**
     * setupUI must come first: init attaches listeners to fields that setupUI creates, and reinit
     * fills them, so any other order reaches null fields.
     */
    public AdvancedSettingsEditor() {
        setupUI();
        init();
        reinit();
    }

    private void init() {
        // The browse button opens a chooser for a single file or jar, with no folders or multiple
        // selection, starting at whatever the field currently names.
        jarField.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Handed to the chooser together with the text field. It reads jarField when it
                // runs, so it labels whatever path the field holds at that moment.
                ActionListener updateAction = new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        updateJRebelVersionLabels(jarField.getText());
                    }
                };
                JRebelFileChooser.chooseFile(
                        new FileChooserDescriptor(true, false, true, true, false, false),
                        jarField.getTextField(),
                        updateAction,
                        rootComponent,
                        getFile(jarField.getTextField()));
                // Refreshes the labels from the field text again once chooseFile returns.
                updateJRebelVersionLabels(jarField.getText());
            }
        });
        showLogButton.addActionListener(new ExploreFolderAction());
        ActionListener listener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                updateJRebelVisuals();
            }
        };
        // One shared listener serves both agent buttons. Switching agent toggles whether the jar
        // field is editable and rebuilds the labels from the stored path.
        this.embedded.addActionListener(listener);
        this.other.addActionListener(listener);
    }

    /**
     * Loads every control from stored settings; reset also calls it.
     */
    private void reinit() {
        selectLogLevelRadioButton();
        // Logging values come from JRebel's default configuration, and the agent choice and path
        // come from the plugin's settings component; each control is set from one of these two
        // sources.
        JRebelConfiguration conf = JRebelConfiguration.getDefault();

        performanceLogSlowCheckBox.setSelected(conf.performanceLogging().getValue());
        showDebugInConsoleCheckBox.setSelected(conf.consoleLogging().getValue());

        boolean embedded = JRebelSettingsComponent.getInstance().getState().getEmbedded();
        // Both buttons are set explicitly, and the one set true wins because setupUI puts them in
        // one button group.
        this.embedded.setSelected(embedded);
        this.other.setSelected(!embedded);
        // Runs before the stored path is copied into the field; it reads the stored path itself,
        // not the field.
        updateJRebelVisuals();

        // With no stored path, the field keeps whatever text it already holds, such as a path
        // typed before reset.
        if (JRebelSettingsComponent.getInstance().getState().getJavaRebelPath() != null) {
            jarField.setText(JRebelSettingsComponent.getInstance().getState().getJavaRebelPath());
        }
        updateJRebelVersionLabels();
    }

    public boolean isModified() {
        JRebelConfiguration con = JRebelConfiguration.getDefault();
        // Rebuilds the log level from the radio buttons the same way save does: OFF unless Debug
        // or Trace is selected. Example: with Trace selected and the configuration holding DEBUG,
        // the method returns true at the first comparison.
        LogLevel level = LogLevel.OFF;
        if (debug.isSelected()) {
            level = LogLevel.DEBUG;
        } else if (trace.isSelected()) {
            level = LogLevel.TRACE;
        }
        if (!level.equals(con.logLevel().getValue())) return true;
        if (!con.performanceLogging().getValue().equals(performanceLogSlowCheckBox.isSelected())) return true;
        if (!con.consoleLogging().getValue().equals(showDebugInConsoleCheckBox.isSelected())) return true;
        // The path counts only under the path choice, matching save, which stores it only then; an
        // edit made while Embedded is selected is not reported here.
        if (other.isSelected()) {
            if (!jarField.getText().equals(JRebelSettingsComponent.getInstance().getState().getJavaRebelPath())) return true;
        }

        // Catches a switch between Embedded and the path choice even when no other control
        // changed.
        if (JRebelSettingsComponent.getInstance().getState().getEmbedded() != embedded.isSelected()) return true;
        return false;
    }

    /**
     * Labels the specified agent from the saved path, not from the field's current text; only the
     * chooser callbacks pass the field text.
     */
    public void updateJRebelVersionLabels() {
        updateJRebelVersionLabels(JRebelSettingsComponent.getInstance().getState().getJavaRebelPath());
    }

    /**
     * Sets the two labels independently, so a failure to get the embedded version does not stop
     * the specified path from being checked. The path checks run in order (null or empty, name
     * suffix, existence, then loading), and the first failing check sets its message and returns.
     * Example: '/tmp/foo.jar' stops at the suffix check with 'file name must be jrebel.jar'.
     */
    public void updateJRebelVersionLabels(String specifiedPath) {
        try {
            embeddedVersionLabel.setText("\tJRebel version " + JRebelIntegration.getInstance().getJRebel().getFullVersionString());
        } catch (Exception e) {
            embeddedVersionLabel.setText("Error: Embedded JRebel version could not be acquired.");
        }
        try {
            if(specifiedPath == null || specifiedPath.isEmpty()) {
                specifiedVersionLabel.setText("\tVersion: no file specified");
                return;
            }
            // This is a suffix test, not an exact file name: '/lib/myjrebel.jar' also passes.
            if(!specifiedPath.endsWith("jrebel.jar")) {
                specifiedVersionLabel.setText("\tVersion: file name must be jrebel.jar");
                return;
            }
            File file = new File(specifiedPath);
            if(!file.exists()) {
                specifiedVersionLabel.setText("\tVersion: specified file does not exist");
                return;
            }
            // Any exception from constructing JRebel on the file or from reading its version
            // string lands in the catch below, which shows 'Invalid jrebel.jar'.
            JRebel jrebel = new JRebel(file);
            specifiedVersionLabel.setText("\tJRebel version " + jrebel.getFullVersionString());
        } catch (Exception e) {
            specifiedVersionLabel.setText("\tInvalid jrebel.jar");
        }
    }

    /**
     * Keeps the jar field editable only for the path choice and refreshes both labels from the
     * saved path.
     */
    public void updateJRebelVisuals() {
        jarField.setEnabled(other.isSelected());
        updateJRebelVersionLabels();
    }

    public void save() {
        JRebelConfiguration con = JRebelConfiguration.getDefault();
        // Mirrors isModified value by value and derives the log level with the same OFF, DEBUG,
        // TRACE rule.
        LogLevel level = LogLevel.OFF;
        if (debug.isSelected()) {
            level = LogLevel.DEBUG;
        } else if (trace.isSelected()) {
            level = LogLevel.TRACE;
        }
        con.logLevel().setValue(level);
        con.performanceLogging().setValue(performanceLogSlowCheckBox.isSelected());
        con.consoleLogging().setValue(showDebugInConsoleCheckBox.isSelected());
        // Under Embedded, the previously stored path is left as it was, so reset later puts that
        // older path back into the field.
        if (other.isSelected()) {
            JRebelSettingsComponent.getInstance().getState().setJavaRebelPath(jarField.getText());
        }
        // The embedded flag is written on every save, whichever button is selected.
        JRebelSettingsComponent.getInstance().getState().setEmbedded(embedded.isSelected());
        // Relabels from the path just stored, not from what was there before the save.
        updateJRebelVersionLabels();
    }

    public void reset() {
        reinit();
    }

    private ActionListener getSetDefaultLogFileActionListener() {
        return new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                JRebelConfiguration.getDefault().logFile();
            }
        };
    }

    public JPanel getRootComponent() {
        return rootComponent;
    }

    private void selectLogLevelRadioButton() {
        // Selects a radio button by enum ordinal, which assumes the log level enum declares off,
        // debug and trace at ordinals 0, 1 and 2. Any other ordinal leaves the current selection
        // unchanged.
        LogLevel level = JRebelConfiguration.getDefault().logLevel().getValue();
        switch (level.ordinal()) {
            case 0:
                off.setSelected(true);
                break;
            case 1:
                debug.setSelected(true);
                break;
            case 2:
                trace.setSelected(true);
                break;
            default:
                break;

        }
    }

    // ---------------------------
    // Custom components
    // ----------------------------

    private void createUIComponents() {
        // Called from setupUI before the layout is built, so the hyperlink label exists when it is
        // placed in the grid; setupUI then replaces this label's text with 'Help with sending
        // logs'.
        helpWithSendingLogsLabel = new JHyperLabel("How to report log files", "http://help.example/sending-log/");
        helpWithSendingLogsLabel.setToolTipText("Opens a help page in your default browser");
    }

    public void checkConfig() throws ConfigurationException {
        // Validates only the path choice; Embedded passes without checks. Unlike the label logic,
        // there is no suffix or existence test here: a failure to construct JRebel on the typed
        // path is the only rejection, and its message is wrapped so that apply stops before save.
        if(other.isSelected()) {
            try {
                File file = new File(jarField.getText());
                new JRebel(file);
            } catch (Exception e) {
                throw new ConfigurationException("Invalid jrebel.jar specified: " + e.getMessage());
            }
        }
    }

    // ---------------------------
    // Helpers
    // ---------------------------
    private VirtualFile getFile(JTextField target) {
        // Refreshes the local file system view for the typed path and returns null when no file is
        // found there; the result is the chooser's starting file.
        return LocalFileSystem.getInstance().refreshAndFindFileByPath(target.getText());
    }

    /**
     * Builds the form layout and its button groups.
     *
     * @noinspection ALL
     */
    private void setupUI() {
        // Must run first: helpWithSendingLogsLabel is created there and only gets its text and its
        // place in the grid further down.
        createUIComponents();
        final JPanel panel1 = new JPanel();
        rootComponent = panel1;
        // The root has two rows: the settings in row 0 and, in row 1, a growing spacer that keeps
        // the content at the top.
        panel1.setLayout(new GridLayoutManager(2, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        final Container container1 = new JPanel();
        // Four rows: the agent section in row 0, a fixed spacer in row 1, the 'Logging:' heading
        // and its separator in row 2, and the logging controls in row 3.
        container1.setLayout(new GridLayoutManager(4, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
        panel1.add(container1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        final JPanel panel2 = new JPanel();
        panel2.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
        container1.add(panel2, new GridConstraints(3, 0, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        final Border border1 = BorderFactory.createEmptyBorder();
        Font font1 = panel2.getFont();
        panel2.setBorder(BorderFactory.createTitledBorder(border1, null, TitledBorder.LEFT, TitledBorder.DEFAULT_POSITION, new Font(font1.getName(), font1.getStyle(), font1.getSize()), null));
        final Container container2 = new JPanel();
        // Logging grid. Row 0 holds the label, the three level buttons in columns 1 to 3, a
        // stretching spacer and the help link in column 5. Row 2 holds the performance box and the
        // Show log button, and row 3 holds the console box.
        container2.setLayout(new GridLayoutManager(4, 6, new Insets(0, 0, 0, 0), -1, -1, false, false));
        panel2.add(container2, new GridConstraints(0, 0, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        final JLabel label1 = new JLabel();
        label1.setText("Logging level:");
        container2.add(label1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 1));
        helpWithSendingLogsLabel.setText("Help with sending logs");
        container2.add(helpWithSendingLogsLabel, new GridConstraints(0, 5, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        showLogButton = new JButton();
        showLogButton.setText("Show log");
        container2.add(showLogButton, new GridConstraints(2, 5, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        performanceLogSlowCheckBox = new JCheckBox();
        performanceLogSlowCheckBox.setText("Performance log (Slow)");
        container2.add(performanceLogSlowCheckBox, new GridConstraints(2, 0, 1, 3, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 2));
        final Spacer spacer1 = new Spacer();
        container2.add(spacer1, new GridConstraints(0, 4, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
        showDebugInConsoleCheckBox = new JCheckBox();
        showDebugInConsoleCheckBox.setText("Show JRebel messages in standard output");
        container2.add(showDebugInConsoleCheckBox, new GridConstraints(3, 0, 1, 3, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 2));
        off = new JRadioButton();
        off.setText("Off");
        container2.add(off, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        debug = new JRadioButton();
        debug.setText("Debug");
        container2.add(debug, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        trace = new JRadioButton();
        trace.setText("Trace");
        container2.add(trace, new GridConstraints(0, 3, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final Spacer spacer2 = new Spacer();
        // A minimum and preferred height of 10 give a fixed gap between the level row and the
        // check boxes.
        container2.add(spacer2, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_WANT_GROW | GridConstraints.SIZEPOLICY_CAN_GROW, null, new Dimension(-1, 10), new Dimension(-1, 10)));
        final JPanel panel3 = new JPanel();
        panel3.setLayout(new GridLayoutManager(2, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
        container1.add(panel3, new GridConstraints(0, 0, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        panel3.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(), null, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        final JLabel label2 = new JLabel();
        label2.setText("JRebel agent to use:");
        panel3.add(label2, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JSeparator separator1 = new JSeparator();
        panel3.add(separator1, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_WANT_GROW | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        final JPanel panel4 = new JPanel();
        // Agent grid: row 0 Embedded, row 1 its version, row 2 the path choice, row 3 the jar
        // field spanning all four columns, row 4 the specified version.
        panel4.setLayout(new GridLayoutManager(5, 4, new Insets(0, 0, 0, 0), -1, -1, false, false));
        panel3.add(panel4, new GridConstraints(1, 0, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        panel4.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(), null, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        final Spacer spacer3 = new Spacer();
        panel4.add(spacer3, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
        embedded = new JRadioButton();
        embedded.setText("Embedded");
        panel4.add(embedded, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        other = new JRadioButton();
        other.setText("Use jrebel.jar from the path specified");
        panel4.add(other, new GridConstraints(2, 0, 1, 3, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        embeddedVersionLabel = new JLabel();
        // This placeholder and the one on the specified label are replaced when the constructor's
        // reinit runs updateJRebelVersionLabels, since every branch there sets both labels.
        embeddedVersionLabel.setText("JRebel Version");
        embeddedVersionLabel.setForeground(new Color(-6710887));
        panel4.add(embeddedVersionLabel, new GridConstraints(1, 0, 1, 3, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 2));
        specifiedVersionLabel = new JLabel();
        specifiedVersionLabel.setText("JRebel Version 2");
        specifiedVersionLabel.setForeground(new Color(-6710887));
        panel4.add(specifiedVersionLabel, new GridConstraints(4, 0, 1, 3, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 2));
        jarField = new TextFieldWithBrowseButton();
        panel4.add(jarField, new GridConstraints(3, 0, 1, 4, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 2));
        final JLabel label3 = new JLabel();
        label3.setText("Logging:");
        container1.add(label3, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JSeparator separator2 = new JSeparator();
        container1.add(separator2, new GridConstraints(2, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_WANT_GROW | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        final Spacer spacer4 = new Spacer();
        // Fixed gap of 15 between the agent section and the logging heading.
        container1.add(spacer4, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_WANT_GROW | GridConstraints.SIZEPOLICY_CAN_GROW, null, new Dimension(-1, 15), new Dimension(-1, 15)));
        final Spacer spacer5 = new Spacer();
        panel1.add(spacer5, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_WANT_GROW | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        // The groups make each set of buttons mutually exclusive. selectLogLevelRadioButton only
        // sets one level button to true and relies on this group to clear the rest.
        final ButtonGroup buttonGroup1 = new ButtonGroup();
        buttonGroup1.add(off);
        buttonGroup1.add(debug);
        buttonGroup1.add(trace);
        final ButtonGroup buttonGroup2 = new ButtonGroup();
        buttonGroup2.add(embedded);
        buttonGroup2.add(other);
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        // Returns the same root panel as getRootComponent.
        return rootComponent;
    }

}
