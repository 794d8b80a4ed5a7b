package com.talnolio.javarebel.idea.plugin.remoting;

import com.intellij.openapi.module.Module;
import com.talnolio.javarebel.idea.plugin.logger.Log;
import com.talnolio.javarebel.idea.plugin.logger.LoggerManager;
import com.talnolio.jrebel.remoting.RemotingLogger;

/**
 * The remoting library's logger for one module: the plug-in's "Remoting" log under the module's
 * name.
 */
public class Logger implements RemotingLogger {

  private final Log log;

  public Logger(Module module) {
    // Each module gets its own view of the shared Remoting log, labelled with the module's name.
    log = LoggerManager.getInstance().getLogger("Remoting").personalize(module.getName());
  }

  public void debug(String message) {
    log.debug(message);
  }

  public void warn(String message) {
    log.warn(message);
  }

  public void error(Throwable t) {
    log.error(t);
  }
}
