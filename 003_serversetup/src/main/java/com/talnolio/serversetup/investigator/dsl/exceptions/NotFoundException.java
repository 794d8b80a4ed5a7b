package com.talnolio.serversetup.investigator.dsl.exceptions;

/**
 * A file, folder or archive entry that was not found. The rule sets catch this type alone to try
 * another layout.
 */
public class NotFoundException extends ServerSetupDSLException {

  private static final long serialVersionUID = 1L;

  public NotFoundException(String message) {
    super(message);
  }
}
