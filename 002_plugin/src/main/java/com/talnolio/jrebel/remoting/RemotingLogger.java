package com.talnolio.jrebel.remoting;

/**
 * Where the remoting library logs; the IDE hands in its own logger.
 */
public interface RemotingLogger {

  /**
   * Every caller shown checks for a null logger before logging.
   */
  void debug(String message);

  void warn(String message);

  void error(Throwable t);

}
