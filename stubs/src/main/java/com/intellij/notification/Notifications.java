// Stand-in for the host platform (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package com.intellij.notification;

public interface Notifications {

  /**
   * The host's event log is its standard output.
   */
  class Bus {

    public static void notify(Notification notification) {
      System.out.println("[Event Log] " + notification.getType() + " " + notification.getGroupId() + ": "
          + notification.getTitle() + ": " + notification.getContent());
    }
  }
}
