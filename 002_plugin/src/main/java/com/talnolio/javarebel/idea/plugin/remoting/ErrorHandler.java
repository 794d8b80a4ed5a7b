package com.talnolio.javarebel.idea.plugin.remoting;

/**
 * Is handed the failure of a module's synchronization.
 */
public interface ErrorHandler {

  /**
   * This gets the exception itself, so the handler decides how it is shown or logged.
   */
  void handle(Exception e);

}
