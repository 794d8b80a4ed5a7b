package com.talnolio.javarebel.idea.plugin.remoting.exceptions;

/**
 * The module's facet is not ready to remote (remoting off, no URL, or no valid key pair).
 */
public class RemotingIllegalStateException extends Exception {

  public RemotingIllegalStateException(String message) {
    // This message goes unchanged into the user's error popup.
    super(message);
  }
}
