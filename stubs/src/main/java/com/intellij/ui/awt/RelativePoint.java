// Stand-in for the host platform (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package com.intellij.ui.awt;

import java.awt.Component;
import java.awt.Point;

import javax.swing.SwingUtilities;

/**
 * A point given relative to a component.
 */
public class RelativePoint {

  private final Component component;
  private final Point point;

  public RelativePoint(Component component, Point point) {
    this.component = component;
    this.point = point;
  }

  public Component getComponent() {
    return component;
  }

  /** The point in screen coordinates. */
  public Point getScreenPoint() {
    Point p = new Point(point);
    SwingUtilities.convertPointToScreen(p, component);
    return p;
  }
}
