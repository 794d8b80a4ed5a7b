// Stand-in for the host platform (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package com.intellij.util.ui;

import java.awt.Color;

import javax.swing.UIManager;

public class UIUtil {

  public static Color getLabelBackground() {
    return UIManager.getColor("Label.background");
  }
}
