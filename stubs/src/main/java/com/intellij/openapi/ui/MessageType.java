// Stand-in for the host platform (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package com.intellij.openapi.ui;

import javax.swing.JOptionPane;

public class MessageType {

  public static final MessageType ERROR = new MessageType(JOptionPane.ERROR_MESSAGE);

  private final int optionPaneType;

  private MessageType(int optionPaneType) {
    this.optionPaneType = optionPaneType;
  }

  /** The JOptionPane message type the host shows it with. */
  public int getOptionPaneType() {
    return optionPaneType;
  }
}
