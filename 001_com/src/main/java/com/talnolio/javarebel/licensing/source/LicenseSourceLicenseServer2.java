/*
 * Gets a license from a license server whose URL is configured. With no URL it returns null
 * without any contact. Otherwise it uses the shared LeaseManager in greedy or non-greedy mode, a
 * choice fixed at construction. Greedy mode acquires a full lease and returns null when that
 * fails, letting other sources be tried. Non-greedy mode reuses an offline lease if one can be set
 * up; otherwise it only validates the connection and builds info without a lease. Any exception in
 * either mode is logged and turned into null.
 */
package com.talnolio.javarebel.licensing.source;

import com.talnolio.javarebel.conf.LicensingConfiguration;
import com.talnolio.javarebel.licensing.GUIDManager;
import com.talnolio.javarebel.licensing.LicensingException;
import com.talnolio.javarebel.licensing.info.LicenseInfo;
import com.talnolio.javarebel.licensing.info.LicenseInfoBuilder;
import com.talnolio.javarebel.licensing.licserver2.Lease;
import com.talnolio.javarebel.licensing.licserver2.LeaseManager;
import com.talnolio.javarebel.licensing.licserver2.ValidateConnectionDto;
import com.talnolio.javarebel.preferences.PreferencesProcessor;

import org.zeroturnaround.javarebel.Logger;
import org.zeroturnaround.javarebel.LoggerFactory;

public class LicenseSourceLicenseServer2 implements LicenseSource {

  private static final Logger log = LoggerFactory.getLogger("Licensing");

  private final boolean greedy;

  public LicenseSourceLicenseServer2() {
    this(true);
  }

  public LicenseSourceLicenseServer2(boolean greedy) {
    this.greedy = greedy;
  }

  public LicenseInfo findLicenseInfo() throws LicensingException {
    log.info("Trying licenseServer2 licensing ..");
    // The cheap URL check runs first so that an unconfigured setup never touches the LeaseManager.
    if (!isLS2PossiblyConfigured()) {
      log.info("License server licensing not configured.. not trying licenseServer2 licensing.");
      return null;
    }

    try {
      LeaseManager leaseManager = LeaseManager.getInstance();

      if (greedy) {
        return findLicenseInfoGreedy(leaseManager);
      } else {
        return findLicenseInfoNonGreedy(leaseManager);
      }

    } catch (Exception e) {
      log.error("Exception occured while initializing license server 2 licensing", e);
      return null;
    }
  }

  public boolean isLS2PossiblyConfigured() {
    // Preferences and the GUID are initialized on every call, before the URL is read. This also
    // happens when JRebelLicenseSource only asks whether async licensing could help.
    PreferencesProcessor.initializeProcessor();
    GUIDManager.initGUID();
    return LicensingConfiguration.getLicenseServer2LicenseUrl() != null;
  }

  private LicenseInfo findLicenseInfoGreedy(LeaseManager leaseManager) {
    if (leaseManager.initializeLease()) {
      // This is called only after initializeLease reports success, and before the lease is read.
      leaseManager.afterFirstLeaseAcquired();
      Lease lease = leaseManager.getLease();
      LicenseInfo licenseInfo = LicenseInfoBuilder.buildFromLS2(lease);
      log.info("Successfully started with licenseServer2 licensing.");
      return licenseInfo;
    }
    // lease got created using fallback. other lic source should be tried.
    return null;
  }

  private LicenseInfo findLicenseInfoNonGreedy(LeaseManager leaseManager) throws LicensingException {
    // No point trying to initialize full lease when we already know the server is offline.
    if (leaseManager.initializeLeaseIfOffline()) {
      Lease lease = leaseManager.getLease();
      log.info("Successfully started with licenseServer2 licensing.");
      LicenseInfo licenseInfo = LicenseInfoBuilder.buildFromLS2(lease);
      return licenseInfo;
    }
    // A failure here throws, and findLicenseInfo catches it and returns null.
    ValidateConnectionDto dto = leaseManager.validateConnection();
    log.info("Successfully started with licenseServer2 licensing.");
    return LicenseInfoBuilder.buildFromLS2WithoutLease(dto);
  }
}
