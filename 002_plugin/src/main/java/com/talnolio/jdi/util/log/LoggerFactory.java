package com.talnolio.jdi.util.log;

public abstract class LoggerFactory {

  /**
   * The prefix names the caller, as JRWrapper asks for "JRWrapper".
   */
  public abstract Logger getLogger(String prefix);
}
