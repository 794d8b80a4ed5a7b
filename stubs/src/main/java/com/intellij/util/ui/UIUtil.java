// Stand-in for the host platform (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package com.intellij.util.ui;

import javax.swing.JComponent;
import javax.swing.border.Border;

import java.awt.Color;

import javax.swing.UIManager;

public class UIUtil {

  public static Color getLabelBackground() {
    return UIManager.getColor("Label.background");
  }

  public static Border getTextFieldBorder() {
    return UIManager.getBorder("TextField.border");
  }

  public static Color getComboBoxDisabledBackground() {
    return UIManager.getColor("ComboBox.disabledBackground");
  }

  public static Color getBgFillColor(JComponent component) {
    return component.getParent() != null ? component.getParent().getBackground() : component.getBackground();
  }
}
