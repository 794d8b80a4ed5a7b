// Stand-in for the host platform (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package com.intellij.ui;

import java.awt.Font;

public class SimpleTextAttributes {

  public static final SimpleTextAttributes REGULAR_ATTRIBUTES = new SimpleTextAttributes(Font.PLAIN);
  public static final SimpleTextAttributes REGULAR_BOLD_ATTRIBUTES = new SimpleTextAttributes(Font.BOLD);

  private final int style;

  private SimpleTextAttributes(int style) {
    this.style = style;
  }

  public int getFontStyle() {
    return style;
  }
}
