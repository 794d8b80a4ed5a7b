package com.talnolio.javarebel.licensing.licserver2;

import com.talnolio.javarebel.licensing.LicensingException;
import com.talnolio.javarebel.licensing.util.CalendarUtil;
import com.talnolio.javarebel.licensing.util.MiscUtil;
import com.talnolio.javarebel.preferences.PreferencesUtil;
import com.talnolio.jrebel.apache.commons.lang.builder.ToStringBuilder;
import com.talnolio.jrebel.apache.commons.lang.builder.ToStringStyle;

import java.util.Calendar;

import org.zeroturnaround.javarebel.Logger;
import org.zeroturnaround.javarebel.LoggerFactory;
import org.zeroturnaround.javarebel.Notifier;
import org.zeroturnaround.javarebel.NotifierFactory;

/**
 * Core of LS2 licensing.
 * First tries to read an offline lease from local storage.
 * <br/>
 * If not found, contacts the license server and acquires a new lease from there. If the primary license
 * server does not provide a lease and a failover server is known, the lease is acquired from the
 * failover server.
 * <br/>
 * This class is also responsible for regular updating of the existing lease with the primary/failover
 * license servers. A new {@link LeaseUpdaterThread} instance is created to perform these updates.
 * Execution of UpdaterThread is managed by this class.
 *
 */
@SuppressWarnings("nls")
public class LeaseManager {
  
  private static final Logger log = LoggerFactory.getInstance().prefix("Licensing-LS2");
  
  /**
   * lastStatus starts at 0, which is neither value, so updateLease does nothing until an
   * initialize or acquire call has set a status.
   */
  private static final int LAST_STATUS_LICENSED = 1;
  private static final int LAST_STATUS_UNLICENSED = 2;
  
  private static LeaseManager instance;
  private Lease lease;
  
  private final LicenseServer2Client client = LicenseServer2Client.getInstance();
  /**
   * The thread constructor throws if another LeaseUpdaterThread already exists, so only one
   * LeaseManager can ever be built; getInstance is the only path that creates it.
   */
  private final LeaseUpdaterThread updaterThread = new LeaseUpdaterThread(this);
  private int lastStatus;
  
  private Calendar lastUpdateAttemptAt;
  private Calendar lastSuccessfulUpdateAt;
  
  private LeaseManager() {
  }


  /**
   * Initializes the {@link #lease lease} object either from local storage or acquires it from the server.
   * The failover url is initialized only if the lease was not acquired from the failover server.
   *
   * @return true if the lease was initialized (newly acquired or loaded from local storage).
   */
  public synchronized boolean initializeLease() {
    // An offline lease that exists but is no longer valid is ignored, and the method falls through
    // to acquiring a lease from the server.
    Lease offlineLease = Lease.loadOfflineLease();
    if (offlineLease != null) {
      if (offlineLease.isValid()) {
        log.infoEcho("Found offline lease from local storage.. executing JRebel with offline licensing.");
        log.info("Lease : " + offlineLease);
        this.lease = offlineLease;
        setLastStatusLicensed();
        return true;
      }
    } else {
      log.info("No offline lease found from local storage");
    }

    // we have no valid offline lease.. acquire a new one from server:
    log.info("Contacting license server 2");
    // acquireLease sets the status too; it is set again below so both outcomes leave a definite
    // status before returning.
    boolean leaseWasAcquired = acquireLease();
    if (!leaseWasAcquired) {
      notifyLS2InitializationFailed();
      setLastStatusUnlicensed();
    } else {
      setLastStatusLicensed();

      // if lease was successfully retrieved from license server, then we also need to ask the failover url..
      // even if license server is down later, we need the failover url
      // for being able to update lease later:
      if (lease != null && !lease.isAcquiredFromFailover()) {
        initializeFailoverUrl();
      }
    }
    return leaseWasAcquired;
  }

  /**
   * Same offline check as initializeLease, but never contacts the server; without a valid offline
   * lease the status becomes unlicensed.
   */
  public synchronized boolean initializeLeaseIfOffline() {
    Lease offlineLease = Lease.loadOfflineLease();
    if (offlineLease != null) {
      if (offlineLease.isValid()) {
        log.infoEcho("Found offline lease from local storage.. executing JRebel with offline licensing.");
        log.info("Lease : " + offlineLease);
        this.lease = offlineLease;
        setLastStatusLicensed();
        return true;
      }
    } else {
      log.info("No offline lease found from local storage");
    }
    setLastStatusUnlicensed();
    return false;
  }

  public ValidateConnectionDto validateConnection() throws LicensingException {
    return client.validateConnection();
  }

  /**
   * Acquires a new lease from the license server.
   */
  public synchronized boolean acquireLease() {
    return doAcquireLease(false);
  }

  /**
   * With isUpdating true, the status and logging are left untouched so updateLease alone decides
   * whether licensing is lost.
   */
  private boolean doAcquireLease(boolean isUpdating) {
    if (client == null) {
      return false;
    }

    // false requests an ordinary online lease, and -1 is passed as the day count for such
    // requests.
    Lease leaseFromServer = client.acquireLeaseFromPrimary(false, -1);
    if (leaseFromServer == null && client.hasFailover()) {
      // could not acquire the lease from the primary license server.. maybe the failover server
      // is running ? Lets ask the lease from there:
      leaseFromServer = client.acquireLeaseFromFailover(false, -1);
    }

    if (leaseFromServer != null) {
      this.lease = leaseFromServer;

      lastUpdateAttemptAt = Calendar.getInstance();
      // Cloned so the two timestamps never share one mutable Calendar instance.
      lastSuccessfulUpdateAt = (Calendar) lastUpdateAttemptAt.clone();

      if (!isUpdating) {
        setLastStatusLicensed();
        log.info("Lease successfully acquired. Lease: " + lease);
      }

    } else {
      lastUpdateAttemptAt = Calendar.getInstance();
      if (!isUpdating) {
        setLastStatusUnlicensed();
        log.warn("Failed to acquire license server lease!");
      }
    }
    return leaseFromServer != null;
  }

  /**
   * Attempts to update the current lease with the license server.
   * If update fails, then one additional attempt is made to acquire a new lease from license server.
   */
  public synchronized void updateLease() {
    // Once an update has failed and the status is unlicensed, the periodic updater stops here;
    // only acquireLease or isCurrentlyValid can restore the licensed status.
    if (!isLastStatusLicensed()) {
      return;
    }
    // A valid offline lease is not renewed with the server.
    if (this.lease != null && lease.isOffline() && lease.isValid()) {
      return;
    }
   
    log.info("Trying to update lease with the license server.");
    long startTime = System.currentTimeMillis();
    boolean wasUpdated = client.updateLease(this.lease);
    if (!wasUpdated) {
      // Updating the lease failed.
      // Not updating the last-status just yet, but try to acquire a new lease to recover from this problem.
      log.info("Lease update failed (lease id = " + lease.getLeaseId() + "). Trying to recover by requesting a new lease ..");
      // Adding a small delay to repeated lease acquisition, just in case these requests happen too quickly.
      MiscUtil.sleep(3 * 1000);
      boolean gotNewLease = doAcquireLease(true);
      if (!gotNewLease) {
        // we were unable to acquire a new lease just-now .. update the timestamp of update attempt
        // (it failed, after all)
        lastUpdateAttemptAt = Calendar.getInstance();
        log.warn("Lease update FAILED! License server licensing will now expire!");
        // Guarding on the status ensures the notification is sent at most once per licensed
        // period.
        if (isLastStatusLicensed()) {
          // sending notification to the JRebel plugins to inform about the failure.
          // Only doing this if we were presumably licensed at time of attempting the update.
          // Notification is only sent once, later attempts to update the lease
          // won't re-send this notification again.
          notifyLS2LeaseUpdateFailed();
          setLastStatusUnlicensed();
        }

      } else {
        // A successfully re-acquired lease counts as an update, so the timestamps and status below
        // are refreshed.
        wasUpdated = true;
      }
    }

    if (wasUpdated) {
      lastUpdateAttemptAt = Calendar.getInstance();
      lastSuccessfulUpdateAt = (Calendar) lastUpdateAttemptAt.clone();
      setLastStatusLicensed();

      long endTime = System.currentTimeMillis();
      log.info("Lease successfully updated in " + (endTime - startTime) + " ms (lease id = " + lease.getLeaseId() + ").");
    }
    log.trace("Lease after update: {}", lease);
  }

  public void onClassReloaded() {
    log.trace("Class reloaded. Submitting statistics to server ..");
    updaterThread.onClassReloaded();

    if (client.submitStatistics()) {
      log.info("Class reload statistics submitted to license server.");
    }
  }

  /**
   * Not synchronized and never sets this.lease; the token is only written to local storage, where
   * a later initializeLease call picks it up.
   */
  public boolean goOffline(int days) {
    log.info(" going offline ..");

    if (client == null) {
      return false;
    }

    // The true flag with a day count requests an offline lease, with the same
    // primary-then-failover order as doAcquireLease.
    Lease lease = client.acquireLeaseFromPrimary(true, days);
    if (lease == null && client.hasFailover()) {
      // could not acquire the lease from the primary license server.. maybe the failover server
      // is running ? Lets ask the lease from there:
      lease = client.acquireLeaseFromFailover(true, days);
    }
    if (lease != null) {
      lease.saveOfflineLease();
      log.infoEcho("Successfully acquired an offline token. Valid until " + lease.getValidUntilString());
      return true;
    } else {
      log.warnEcho("Unable to acquire the offline token!");
      return false;
    }
  }

  public boolean goOnline() {
    Lease currentLease = PreferencesUtil.loadLease();
    if (currentLease == null) {
      log.infoEcho("No offline token exists.. nothing to be done!");
      // Having no token is treated as already online, so this counts as success.
      return true;
    }

    try {
      log.info("Deleting lease on server-side ..");
      boolean result = true;
      // The local token is removed even when the server-side delete fails, but false is returned
      // in that case.
      if (!client.deleteLease(currentLease)) {
        result = false;
        log.infoEcho("Deleting lease on server side failed! Seat on the server will remain occupied!");
        log.infoEcho("  -- BTW, this operation is not supported for license server versions earlier than 2.0.4!");
      }

      log.info("Cleaning local offline token information");
      PreferencesUtil.deleteLease();
      log.infoEcho("Local offline token information successfully removed.");

      return result;

    } catch (Exception e) {
      log.errorEcho("Following error occured when removing offline token from Java Preferences : " + e.getMessage());
      return false;
    }
  }

  /**
   * Called after successful completion of {@link #initializeLease()} method.
   * Starts the updater thread if it is not running yet.
   */
  public synchronized void afterFirstLeaseAcquired() {
    // A Thread can be started only once, so repeated calls after the first are no-ops.
    if (!updaterThread.isAlive()) {
      updaterThread.start();
    }
  }

  public synchronized Lease getLease() {
    return lease;
  }

  @Override
  public String toString() {
    return new ToStringBuilder(this, ToStringStyle.DEFAULT_STYLE)
      .append("lease", lease)
      .append("lastSuccessfullyUpdated", CalendarUtil.toStringWithTime(lastSuccessfulUpdateAt))
      .append("lastUpdateAttempt", CalendarUtil.toStringWithTime(lastUpdateAttemptAt))
      .toString();
  }

  /**
   * This may block on a network request while holding the monitor whenever the lease is missing or
   * invalid.
   */
  public synchronized boolean isCurrentlyValid() {
    // without a valid lease, try to acquire a new one right away
    if (lease == null || !lease.isValid()) {
      log.warn("No valid LS2 lease! Attempting to recover by acquiring lease synchronously!");
      acquireLease();
    }
    if (lease != null) {
      return lease.isValid();
    } else {
      return false;
    }
  }

  /**
   * Being called by initializeLease() method. Contacts the license server to enquire the failover url:
   */
  private void initializeFailoverUrl() {
    log.info("Trying to acquire the failover URL ..");
    // The returned URL is discarded; the call is made only so the client can record the failover
    // server for later lease acquisition.
    client.getFailoverUrl(); // called for its side-effect on the client
  }
  
  private boolean isLastStatusLicensed() {
    return lastStatus == LAST_STATUS_LICENSED;
  }
  
  private void setLastStatusLicensed() {
    lastStatus = LAST_STATUS_LICENSED;
  }
  
  private void setLastStatusUnlicensed() {
    lastStatus = LAST_STATUS_UNLICENSED;
  }

  /**
   * Synchronized so concurrent first calls cannot build a second instance, which would make the
   * updater thread constructor throw.
   */
  public static synchronized LeaseManager getInstance() {
    if (instance == null) {
      instance = new LeaseManager();
    }
    return instance;
  }
  
  public void notifyLS2InitializationFailed() {
    log.info("Sending IDE notifications for 'notifyLS2InitializationFailed'.");
    NotifierFactory.getInstance().notify("License server licensing unavailable!", 
                                         "Failed to acquire a seat from license server.",
                                         Notifier.IDENotificationLevel.WARN,
                                         Notifier.IDENotificationType.LICENSE_SERVER2);
  }

  public void notifyLS2LeaseUpdateFailed() {
    log.info("Sending IDE notification for 'notifyLS2LeaseUpdateFailed'.");
    NotifierFactory.getInstance().notify("License server licensing has become unavailable!",
                                         "Failed to update the seat with license server.",
                                          Notifier.IDENotificationLevel.WARN,
                                          Notifier.IDENotificationType.LICENSE_SERVER2);
  }

}
