package com.talnolio.javarebel.idea.plugin.settings;

/**
 * The plug-in's application settings: the agent jar (the embedded one, or a path the user gives)
 * and whether popups are shown.
 */
public class JRebelSettings {

  public boolean embedded = true;

  /**
   * This is used only when embedded is false, and it is null until the user sets a path.
   */
  public String javaRebelPath;

  public boolean notifications = true;

  public boolean getEmbedded() {
    return embedded;
  }

  public void setEmbedded(boolean embedded) {
    this.embedded = embedded;
  }

  public String getJavaRebelPath() {
    return javaRebelPath;
  }

  public void setJavaRebelPath(String javaRebelPath) {
    this.javaRebelPath = javaRebelPath;
  }

  public boolean getNotifications() {
    return notifications;
  }
}
