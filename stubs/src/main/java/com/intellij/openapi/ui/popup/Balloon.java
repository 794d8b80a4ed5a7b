// Stand-in for the host platform (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package com.intellij.openapi.ui.popup;

import com.intellij.ui.awt.RelativePoint;

import javax.swing.JComponent;

public interface Balloon {

  enum Position {
    below, above, atLeft, atRight
  }

  void show(RelativePoint target, Position preferredPosition);

  void showInCenterOf(JComponent component);

  void hide();

  void dispose();

  boolean isDisposed();

  void addListener(JBPopupListener listener);

  void setAnimationEnabled(boolean enabled);
}
