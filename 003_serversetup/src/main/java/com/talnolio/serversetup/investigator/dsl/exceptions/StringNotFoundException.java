package com.talnolio.serversetup.investigator.dsl.exceptions;

/**
 * This is no NotFoundException, so a catch of NotFoundException lets it pass.
 */
public class StringNotFoundException extends ServerSetupDSLException {

  private static final long serialVersionUID = 1L;

  public StringNotFoundException(String message) {
    super(message);
  }
}
