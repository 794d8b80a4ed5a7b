/*
 * Checks a LicenseInfo in a fixed order: revocation list, platform, validity period, then legacy
 * license server. Each check rejects by throwing LicensingException, so the first failure skips
 * the rest.
 */
package com.talnolio.javarebel.licensing;

import com.talnolio.javarebel.conf.LicensingConfiguration;
import com.talnolio.javarebel.licensing.info.JRebelLicenseInfo;
import com.talnolio.javarebel.licensing.info.LicenseInfo;
import com.talnolio.javarebel.preferences.PreferencesUtil;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

public class JRebelLicenseValidator implements LicenseValidator {

  /**
   * License ids rejected by validateLicenseRevocationList, filled once when the class is
   * initialized.
   */
  private static final Set<String> revokedLicenses = new HashSet<String>();

  static {
    revokedLicenses.add("ef3062d6-1839-4ade-b07d-15a5b7f9c7d7");
    revokedLicenses.add("7df637f3-75e4-4be4-804a-a2f560ab78cd");
    revokedLicenses.add("e87abdea-b237-4565-b08e-6221a7568960");
    revokedLicenses.add("1af1f401-5bb7-4a56-86b9-273be27a4c9d");
    revokedLicenses.add("2d450a89-cec7-452b-8a5d-84a3c215df66");
    revokedLicenses.add("cf8ae4c4-0a3d-4e5f-8357-c9e050d679c3");
  }

  
  @Override
  public void validate(LicenseInfo licenseInfo) throws LicensingException {
    validateLicenseRevocationList(licenseInfo);
    validateLicensePlatform(licenseInfo);
    validateLicensePeriod(licenseInfo);
    validateLegacyLicenseServer(licenseInfo);
  }
  
  /**
   * Rejects licenses whose id is on the revocation list.
   * @param licenseInfo
   * @throws LicensingException
   */
  private void validateLicenseRevocationList(LicenseInfo licenseInfo) throws LicensingException {
    // Only JRebelLicenseInfo carries a uid here; other LicenseInfo types skip this check.
    if (licenseInfo instanceof JRebelLicenseInfo) {
      JRebelLicenseInfo li = (JRebelLicenseInfo)licenseInfo;
      if (revokedLicenses.contains(li.getUid())) {
        throw new LicensingException("YOUR LICENSE IS REVOKED!");
      }
    }
  }

  private void validateLicensePlatform(LicenseInfo licenseInfo) throws LicensingException {
    // Only allow MyEclipse platformed licenses if you have MyEclipse
    if (licenseInfo.getPlatform() == LicenseInfo.Platform.MYECLIPSE) {
      // Licenses for the MYECLIPSE platform pass only when preferences report its plugin
      // installed; other platforms are not checked.
      boolean installed = PreferencesUtil.isMyEclipsePluginInstalled();
      if (!installed) {
        throw new LicensingException("JREBEL FOR MYECLIPSE DOES NOT WORK WITHOUT MYECLIPSE!");
      }
    }
  }

  private void validateLicensePeriod(LicenseInfo licenseInfo) throws LicensingException {
    Calendar now = Calendar.getInstance();
    // The start date is not enforced for license server 1 or the online account source; for every
    // other source, a check before validFrom fails.
    if (!(licenseInfo.isLicenseSourceLicenseServer1() || licenseInfo.isLicenseSourceMyJRebel())) {
      if (now.before(licenseInfo.getValidFrom())) {
        throw new LicensingException("YOUR JREBEL LICENSE IS NOT VALID YET!");
      }
    }

    // Expiry applies to every source except license server 1; for example, a license valid until
    // 10 May that is checked on 11 May throws here. License server 1 is handled instead by
    // validateLegacyLicenseServer.
    if (!licenseInfo.isLicenseSourceLicenseServer1()) {
      if (now.after(licenseInfo.getValidUntil())) {
        throw new LicensingException("YOUR JREBEL LICENSE HAS EXPIRED!");
      }
    }
  }

  private void validateLegacyLicenseServer(LicenseInfo licenseInfo) throws LicensingException {
    // License server 1 licenses pass only when configuration enables the legacy server.
    if (licenseInfo.isLicenseSourceLicenseServer1() && !LicensingConfiguration.isLegacyLicenseServerEnabled()) {
      throw new LicensingException("LEGACY LICENSE SERVER (VERSIONS 1.x) DEPRECATED! \n\nPlease upgrade to License Server version 2.x");
    }
  }

}
