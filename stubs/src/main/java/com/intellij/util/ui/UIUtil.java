// Stand-in for the host platform (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package com.intellij.util.ui;

import javax.swing.JComponent;
import javax.swing.border.Border;

import java.awt.Color;
import java.awt.Font;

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

  public enum FontSize {
    SMALL
  }

  public static Font getLabelFont() {
    return UIManager.getFont("Label.font");
  }

  public static Font getLabelFont(FontSize size) {
    Font font = getLabelFont();
    return size == FontSize.SMALL ? font.deriveFont(font.getSize2D() - 2) : font;
  }

  public static Color getListBackground() {
    return UIManager.getColor("List.background");
  }

  public static Color getListSelectionBackground() {
    return UIManager.getColor("List.selectionBackground");
  }

  public static Color getBorderColor() {
    return UIManager.getColor("Separator.foreground");
  }
}
