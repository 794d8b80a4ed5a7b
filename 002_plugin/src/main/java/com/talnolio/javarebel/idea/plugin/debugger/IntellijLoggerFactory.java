/*
 * Routes the debugger library's logging into the plugin's "Debugger" log: each logger it returns
 * prefixes lines with its name in brackets and forwards errors unchanged.
 */
package com.talnolio.javarebel.idea.plugin.debugger;

import com.talnolio.javarebel.idea.plugin.logger.Log;
import com.talnolio.javarebel.idea.plugin.logger.LoggerManager;
import com.talnolio.jdi.util.log.Logger;
import com.talnolio.jdi.util.log.LoggerFactory;

public class IntellijLoggerFactory extends LoggerFactory {

  /**
   * Static, so setEnabled on any factory switches logging for every logger from every factory.
   */
  private static Log log = LoggerManager.getInstance().getLogger("Debugger");

  @Override
  public Logger getLogger(final String prefix) {
    return new Logger() {

      @Override
      public boolean isEnabled() { return log.isEnabled(); }

      @Override
      public void log(String s) { log.log("["+prefix+"] " + s); }

      @Override
      public void error(Throwable t) { log.error(t); }
    };
  }

  public void setEnabled(boolean enabled) {
    this.log.setEnabled(enabled);
  }
}
