package org.zeroturnaround.javarebel;

import java.io.File;
import java.net.URI;
import java.util.Calendar;

/**
 * The licence as the licensing SDK reports it.
 */
public class SDKLicenseInfoImpl implements Licensing.SDKLicenseInfo {

  private static final long serialVersionUID = 1L;

  private final String uid;
  private final int licenseType;
  private final boolean valid;
  private final Calendar validFrom;
  private final Calendar validUntil;
  private final String licenseeName;
  private final String licenseeOrganization;
  private final String additionalInfo;
  private final String email;
  private final URI licenseLocation;
  private final File licenseFile;
  private final boolean offlineLease;
  private final String errorMessage;

  public SDKLicenseInfoImpl(String uid, int licenseType, boolean valid, Calendar validFrom, Calendar validUntil,
      String licenseeName, String licenseeOrganization, String additionalInfo, String email, URI licenseLocation,
      File licenseFile, boolean offlineLease, String errorMessage) {
    this.uid = uid;
    this.licenseType = licenseType;
    this.valid = valid;
    this.validFrom = validFrom;
    this.validUntil = validUntil;
    this.licenseeName = licenseeName;
    this.licenseeOrganization = licenseeOrganization;
    this.additionalInfo = additionalInfo;
    this.email = email;
    this.licenseLocation = licenseLocation;
    this.licenseFile = licenseFile;
    this.offlineLease = offlineLease;
    this.errorMessage = errorMessage;
  }

  public int getLicenseType() {
    return licenseType;
  }

  public boolean isValid() {
    return valid;
  }

  public Calendar getValidFrom() {
    return validFrom;
  }

  public Calendar getValidUntil() {
    return validUntil;
  }

  public String getLicenseeName() {
    return licenseeName;
  }

  public String getLicenseeOrganization() {
    return licenseeOrganization;
  }

  public String getAdditionalInfo() {
    return additionalInfo;
  }

  public String getEMail() {
    return email;
  }

  public boolean isOfflineLease() {
    return offlineLease;
  }

  public URI getLicenseLocation() {
    return licenseLocation;
  }

  public File getLicenseFile() {
    return licenseFile;
  }

  public String getErrorMessage() {
    return errorMessage;
  }

  public String getUid() {
    return uid;
  }
}
