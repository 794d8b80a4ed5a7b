// Stand-in for the host platform (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package com.intellij.notification;

public class Notification {

  private final String groupDisplayId;
  private final String title;
  private final String content;
  private final NotificationType type;

  public Notification(String groupDisplayId, String title, String content, NotificationType type) {
    this.groupDisplayId = groupDisplayId;
    this.title = title;
    this.content = content;
    this.type = type;
  }

  public String getGroupId() {
    return groupDisplayId;
  }

  public String getTitle() {
    return title;
  }

  public String getContent() {
    return content;
  }

  public NotificationType getType() {
    return type;
  }
}
