package com.talnolio.jdi.util.log;

public abstract class Logger {

  /**
   * Callers check this before building a message, as JRWrapper does.
   */
  public abstract boolean isEnabled();

  public abstract void log(String s);

  public abstract void error(Throwable t);
}
