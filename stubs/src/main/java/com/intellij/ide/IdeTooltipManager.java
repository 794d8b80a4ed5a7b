// Stand-in for the host platform (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package com.intellij.ide;

import com.intellij.ui.HintHint;

import java.awt.Color;

import javax.swing.JEditorPane;
import javax.swing.JLayeredPane;

public class IdeTooltipManager {

  private static final IdeTooltipManager INSTANCE = new IdeTooltipManager();

  public static IdeTooltipManager getInstance() {
    return INSTANCE;
  }

  /**
   * Fixed colours here; IntelliJ takes them from the current theme.
   */
  public Color getTextForeground(boolean awtTooltip) {
    return Color.BLACK;
  }

  public Color getLinkForeground(boolean awtTooltip) {
    return Color.BLUE;
  }

  /** An HTML pane showing the text. */
  public static JEditorPane initPane(String html, HintHint hintHint, JLayeredPane layeredPane) {
    return new JEditorPane("text/html", html);
  }
}
