// Stand-in for the host platform (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package com.intellij.openapi.options;

public class ConfigurationException extends Exception {

  public ConfigurationException(String message) {
    super(message);
  }
}
