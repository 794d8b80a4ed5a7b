/*
 * A text pane that switches its own background, and the background of the scroll pane it was
 * given, between two platform UI colors as it is enabled or disabled.
 */
package com.talnolio.javarebel.idea.plugin.settings;

import com.intellij.util.ui.UIUtil;

import java.awt.Color;

import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;

public class LicenseCodeTextArea extends JTextPane {

  // should adjust to disabled or enabled background colors
  private Color backgroundColorDisabled = UIUtil.getComboBoxDisabledBackground();
  private Color backgroundColorEnabled = UIUtil.getBgFillColor(new JTextField());
  private JScrollPane scroll;

  public LicenseCodeTextArea(JScrollPane scroll) {
    this.scroll = scroll;
  }

  @Override
  public void setEnabled(boolean enabled) {
    // The scroll pane gets the same color so that the area around the text matches the pane.
    setBackground(enabled ? backgroundColorEnabled : backgroundColorDisabled);
    scroll.setBackground(enabled ? backgroundColorEnabled : backgroundColorDisabled);
    super.setEnabled(enabled);
  }
}
