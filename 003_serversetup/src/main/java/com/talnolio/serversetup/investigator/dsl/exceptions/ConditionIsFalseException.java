package com.talnolio.serversetup.investigator.dsl.exceptions;

/**
 * A failed DSL check. As a ServerSetupDSLException, RuleSolver reads it as "not this server".
 */
public class ConditionIsFalseException extends ServerSetupDSLException {

  private static final long serialVersionUID = 1L;

  public ConditionIsFalseException(String message) {
    super(message);
  }
}
