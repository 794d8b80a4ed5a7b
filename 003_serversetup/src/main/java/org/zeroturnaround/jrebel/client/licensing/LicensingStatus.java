package org.zeroturnaround.jrebel.client.licensing;

import org.zeroturnaround.javarebel.Licensing;

/**
 * The agent's answer on the current licence: the licence it found (null when it could not be
 * asked) and, when that is not valid, why.
 */
public class LicensingStatus {

  public final Licensing.SDKLicenseInfo license;

  public final String error;

  public LicensingStatus(Licensing.SDKLicenseInfo license, String error) {
    this.license = license;
    this.error = error;
  }

  public boolean isValid() {
    // A null licence, when the agent could not be asked, counts as not valid.
    return license != null && license.isValid();
  }

  /** Whether the agent found a licence of some kind, valid or not. */
  public boolean hasValidLicenseType() {
    // True for expired or otherwise invalid licences too.
    return license != null && license.getLicenseType() != Licensing.SDKLicenseInfo.LICENSE_TYPE_NONE;
  }

  public boolean hasError() {
    return error != null;
  }
}
