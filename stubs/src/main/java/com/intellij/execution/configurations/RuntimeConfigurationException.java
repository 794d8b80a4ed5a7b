// Stand-in for the host platform (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package com.intellij.execution.configurations;

import com.intellij.openapi.options.ConfigurationException;

public class RuntimeConfigurationException extends ConfigurationException {

  private Runnable quickFix;

  public RuntimeConfigurationException(String message) {
    super(message);
  }

  public void setQuickFix(Runnable quickFix) {
    this.quickFix = quickFix;
  }

  public Runnable getQuickFix() {
    return quickFix;
  }
}
