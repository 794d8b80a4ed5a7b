package com.talnolio.serversetup.investigator.dsl.exceptions;

/**
 * A DSL condition did not hold: a file, folder or text was not found, or a check failed.
 */
public class ServerSetupDSLException extends RuntimeException {

  /**
   * Unchecked. RuleSolver catches this type, and so every subclass.
   */
  private static final long serialVersionUID = 1L;

  public ServerSetupDSLException(String message) {
    super(message);
  }
}
