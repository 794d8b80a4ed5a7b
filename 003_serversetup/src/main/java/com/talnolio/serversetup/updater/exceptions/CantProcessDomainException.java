package com.talnolio.serversetup.updater.exceptions;

import java.io.File;
import java.io.IOException;

/**
 * A domain's configuration could not be changed.
 */
public class CantProcessDomainException extends IOException {

  private static final long serialVersionUID = 1L;

  /**
   * Tells which domain failed. Being an IOException, this is caught by any catch of IOException.
   */
  private final File domainRoot;

  public CantProcessDomainException(String message, File domainRoot, Throwable cause) {
    super(message, cause);
    this.domainRoot = domainRoot;
  }

  public File getDomainRoot() {
    return domainRoot;
  }
}
