/*
 * Static helpers that build HTML fragments for popup text by wrapping content in inline-styled
 * tags, with the results nested into one another. Text is inserted as given, with no escaping, so
 * markup in an argument is rendered as markup. html() adds the outer html element that Swing
 * components need in order to render the rest as HTML. fullJRebelHtml puts the coloured product
 * name, in the bold 11px style, between two large-text strings.
 */
package com.talnolio.javarebel.idea.plugin.notifications.popup;

import com.intellij.ui.GuiUtils;

import java.awt.Color;

public class HtmlUtils {
  
  /**
   * The first letter gets its own colour span and is then joined with the rest of the word as
   * plain text.
   */
  public static final String JREBEL_COLORED = color("J", "#00FF00") + "Rebel";
  public static String html(String content) {
    return "<html>" + content + "</html>";
  }
  public static String jRebel() {
    return html(h3(JREBEL_COLORED));
  }
  public static String h1(String content) {
    return "<h1 style=\"margin:0;\">" + content + "</h1>";
  }
  public static String h2(String content) {
    return "<h2 style=\"margin:0;\">" + content + "</h2>";
  }
  /**
   * Despite its name, this emits no h3 element: the result is a span holding bold 11px text.
   */
  public static String h3(String content) {
    return "<span style=\"margin:0;\">" + fat(largeText(content)) + "</span>";
  }
  public static String color(String content, Color color) {
    // GuiUtils.colorToHex returns the digits, and the '#' is added here, so the CSS gets a full
    // hex colour.
    return "<span style=\"color:#" + GuiUtils.colorToHex(color) + ";\">" + content + "</span>";
  }

  public static String color(String content, String color) {
    return "<span style=\"color:" + color + ";\">" + content + "</span>";
  }
  public static String largeText(String content) {
    return textSize(content, 11);
  }
  public static String textSize(String content, int size) {
    return "<span style=\"font-size:" + size + "px;\">" + content + "</span>";
  }
  public static String smallFat(String content) {
    return fat(textSize(content, 10));
  }

  public static String fat(String content) {
    return "<span style=\"font-weight:bold;\">" + content + "</span>";
  }

  public static String fullJRebelHtml(String first, String second) {
    return html(largeText(first) + h3(JREBEL_COLORED) + largeText(second));
  }
}
