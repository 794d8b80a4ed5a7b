/*
 * Runs a daemon loop that sleeps one minute and then asks its LeaseManager to update the lease,
 * forever; a second construction throws.
 */
package com.talnolio.javarebel.licensing.licserver2;

import org.zeroturnaround.javarebel.Logger;
import org.zeroturnaround.javarebel.LoggerFactory;

public class LeaseUpdaterThread extends Thread {
  private static final Logger log = LoggerFactory.getLogger("Licensing-LS2");

  /**
   * 1 * 60 * 1000 = 60000 ms between update attempts.
   */
  private static final int UDPATE_PERIOD_IN_MILLIS = 1 * 60 * 1000;

  private static LeaseUpdaterThread instance;
  private final LeaseManager leaseManager;

  public LeaseUpdaterThread(LeaseManager _leaseManager) {
    // The static instance is set on first construction and never cleared, so any later constructor
    // call fails.
    if (instance != null) {
      throw new IllegalStateException("Illegal state: one instance of LeaseUpdaterThread already exists!");
    }
    instance = this;

    this.leaseManager = _leaseManager;
    // Daemon status keeps this endless loop from holding the JVM open.
    setDaemon(true);

    log.info("UpdaterThread created to update licenseServer2 leases.");
  }

  @Override
  @SuppressWarnings("synthetic-access")
  public void run() {
    while (true) {
      try {
        Thread.sleep(UDPATE_PERIOD_IN_MILLIS);
        leaseManager.updateLease();

      } catch (InterruptedException e) {
        // The interruption is only logged; the loop keeps running.
        log.error("LicenseServer2 UpdaterThread was interrupted", e);
      }
    }
  }

  public void onClassReloaded() {
  }
}
