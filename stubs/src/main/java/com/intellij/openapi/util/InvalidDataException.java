// Stand-in for the host platform (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package com.intellij.openapi.util;

public class InvalidDataException extends Exception {

  public InvalidDataException(String message) {
    super(message);
  }
}
