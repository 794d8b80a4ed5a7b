/*
 * Takes the message id from a license id given at construction and substitutes "UNKNOWN" when it
 * is null, so the id is never null.
 */
package com.talnolio.javarebel.reporting.messaging.model.impl;

import com.talnolio.javarebel.reporting.messaging.model.ReportMessage;

public abstract class LicenseIdBased extends ReportMessage {

  private final String licenseId;

  protected LicenseIdBased(String licenseId) {
    this.licenseId = licenseId;
  }

  @Override
  public String getId() {
    return licenseId != null ? licenseId : "UNKNOWN";
  }
}
