/*
 * Process-wide singleton that posts messages to the IDE notification bus. Every info, warn and
 * error overload funnels into the four-argument write with the matching NotificationType, and the
 * shorter overloads fill in DEFAULT_CATEGORY.
 */
package com.talnolio.javarebel.idea.plugin.notifications;

import com.intellij.notification.Notification;
import com.intellij.notification.NotificationType;
import com.intellij.notification.Notifications;

public class EventLog {
  public static final String DEFAULT_CATEGORY = "JRebel";

  private static EventLog instance;

  /**
   * The instance is created lazily, and synchronized makes concurrent first calls share one
   * instance.
   */
  public static synchronized EventLog getInstance() {
    if (instance == null) {
      instance = new EventLog();
    }
    return instance;
  }

  public void write(String title, String message, NotificationType type) {
    write(title, DEFAULT_CATEGORY, message, type);
  }

  public void write(String title, String category, String message, NotificationType type) {
    // The category is passed as the notification group id, so it decides how the IDE groups these
    // messages.
    Notifications.Bus.notify(new Notification(category, title, message, type));
  }

  public void info(String title, String message) {
    info(title, DEFAULT_CATEGORY, message);
  }

  public void info(String title, String category, String message) {
    write(title, category, message, NotificationType.INFORMATION);
  }

  public void error(String title, String message) {
    error(title, DEFAULT_CATEGORY, message);
  }

  public void error(String title, String category, String message) {
    write(title, category, message, NotificationType.ERROR);
  }

  public void warn(String title, String message) {
    warn(title, DEFAULT_CATEGORY, message);
  }

  public void warn(String title, String category, String message) {
    write(title, category, message, NotificationType.WARNING);
  }
}
