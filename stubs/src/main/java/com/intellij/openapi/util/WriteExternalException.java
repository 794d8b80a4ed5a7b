// Stand-in for the host platform (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package com.intellij.openapi.util;

public class WriteExternalException extends Exception {

  public WriteExternalException(String message) {
    super(message);
  }
}
