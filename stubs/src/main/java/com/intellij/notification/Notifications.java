// Stand-in for the host platform (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package com.intellij.notification;

import java.util.ArrayList;
import java.util.List;

public interface Notifications {

  /**
   * The host's event log: every notification is kept and printed to standard output.
   */
  class Bus {

    private static final List<Notification> log = new ArrayList<Notification>();

    public static void notify(Notification notification) {
      synchronized (log) {
        log.add(notification);
      }
      System.out.println("[Event Log] " + notification.getType() + " " + notification.getGroupId() + ": "
          + notification.getTitle() + ": " + notification.getContent());
    }

    public static List<Notification> getLog() {
      synchronized (log) {
        return new ArrayList<Notification>(log);
      }
    }
  }
}
