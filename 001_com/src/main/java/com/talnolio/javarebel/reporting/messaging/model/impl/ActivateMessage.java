/*
 * Activation event named "activate". Its properties are the installation GUID, the license id, and
 * the specification version from this class's package.
 */
package com.talnolio.javarebel.reporting.messaging.model.impl;

import com.talnolio.javarebel.licensing.GUIDManager;

public class ActivateMessage extends LicenseIdBased {

  public ActivateMessage(String licenseId) {
    super(licenseId);
  }

  @Override
  public String getName() {
    return "activate";
  }

  @Override
  protected void fillValues() {
    addValue("guid", GUIDManager.getGUID());
    addValue("uid", getId());
    addValue("jrebel-version", ActivateMessage.class.getPackage().getSpecificationVersion());
  }
}
