package org.zeroturnaround.javarebel;

/**
 * Sends a notification to the IDE that started the agent.
 */
public interface Notifier {

  enum IDENotificationLevel {
    WARN
  }

  enum IDENotificationType {
    LICENSE_SERVER2
  }

  void notify(String title, String message, IDENotificationLevel level, IDENotificationType type);

}
