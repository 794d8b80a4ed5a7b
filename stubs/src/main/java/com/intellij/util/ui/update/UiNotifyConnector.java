// Stand-in for the host platform (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package com.intellij.util.ui.update;

import java.awt.Component;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;

/**
 * Tells an Activatable when a component is shown.
 */
public class UiNotifyConnector {

  /** Tells it once, the first time the component is shown. */
  public static class Once implements HierarchyListener {

    private final Component component;
    private final Activatable target;

    public Once(Component component, Activatable target) {
      this.component = component;
      this.target = target;
      component.addHierarchyListener(this);
    }

    public void hierarchyChanged(HierarchyEvent e) {
      if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0 && component.isShowing()) {
        component.removeHierarchyListener(this);
        target.showNotify();
      }
    }
  }
}
