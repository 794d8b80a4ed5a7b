// Stand-in for the host platform (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package com.intellij.openapi.application.impl;

import com.intellij.openapi.application.Application;
import com.intellij.openapi.components.impl.ComponentManagerImpl;

/**
 * Runs write actions at once on the calling thread.
 */
public class ApplicationImpl extends ComponentManagerImpl implements Application {

  public void runWriteAction(Runnable action) {
    action.run();
  }
}
