// Stand-in for the host platform (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package com.intellij.util.ui;

/**
 * The text a component shows while it is empty.
 */
public class StatusText {

  private String text = "";

  public StatusText setText(String text) {
    this.text = text;
    return this;
  }
}
