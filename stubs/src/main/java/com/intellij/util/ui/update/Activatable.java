// Stand-in for the host platform (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package com.intellij.util.ui.update;

/**
 * Told when a component is shown and hidden.
 */
public interface Activatable {

  void showNotify();

  void hideNotify();

  class Adapter implements Activatable {
    public void showNotify() {
    }

    public void hideNotify() {
    }
  }
}
