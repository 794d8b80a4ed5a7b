/*
 * Represents a license server lease, either online (a short window that update keeps extending) or
 * offline (a fixed, server-signed window stored in preferences). validateSignature rebuilds the
 * text the server signed from this installation's GUID and both random strings, adding the window
 * in milliseconds for offline leases, and checks it against the server public key. isValid
 * separately checks the current time against the window. loadOfflineLease returns only stored
 * leases whose signature verifies, but it does not check the time window, so callers still need
 * isValid.
 */
package com.talnolio.javarebel.licensing.licserver2;

import com.talnolio.javarebel.licensing.GUIDManager;
import com.talnolio.javarebel.licensing.util.CalendarUtil;
import com.talnolio.javarebel.preferences.PreferencesUtil;
import com.talnolio.jrebel.apache.commons.lang.builder.ToStringBuilder;
import com.talnolio.jrebel.apache.commons.lang.builder.ToStringStyle;

import java.util.Calendar;
import java.util.prefs.BackingStoreException;

import org.zeroturnaround.javarebel.Logger;
import org.zeroturnaround.javarebel.LoggerFactory;

public class Lease {

  private static final Logger log = LoggerFactory.getLogger("Licensing-LS2");

  /**
   * Read once when the class loads and included in every signature check, so a lease signed for
   * another installation fails here.
   */
  private static final String installationGuid = GUIDManager.getGUID();

  private final Long leaseId;

  private final boolean offline;

  private Calendar validFrom;

  private Calendar validUntil;

  private String clientRandomness;

  private String serverRandomness;

  private byte[] serverSignature;

  private String company;

  private boolean acquiredFromFailover;

  /**
   * Leaves both Calendars null; the factories must set them before toString, isValid or
   * validateSignature touches them.
   */
  private Lease(Long id, boolean _offline) {
    offline = _offline;
    leaseId = id;
  }

  /**
   * This public form always makes an offline lease; the millisecond values become Calendars in the
   * default time zone.
   */
  public Lease(long id, long _validFrom, long _validUntil, String clientRandom, String serverRandom, byte[] _serverSignature, String _company) {
    leaseId = new Long(id);
    offline = true;

    validFrom = Calendar.getInstance();
    validFrom.setTimeInMillis(_validFrom);
    validUntil = Calendar.getInstance();
    validUntil.setTimeInMillis(_validUntil);
    company = _company;

    clientRandomness = clientRandom;
    serverRandomness = serverRandom;
    serverSignature = _serverSignature;
  }

  /**
   * The window runs from now to now plus 120 seconds, e.g. created at 12:00:00 it is valid until
   * 12:02:00.
   */
  public static Lease createOnlineLease(Long id, String clientRandom, String serverRandom, byte[] signature, String _company) {
    Lease lease = new Lease(id, false);
    lease.validFrom = Calendar.getInstance();
    lease.validUntil = Calendar.getInstance();
    lease.validUntil.add(Calendar.SECOND, 120);
    lease.company = _company;
    lease.clientRandomness = clientRandom;
    lease.serverRandomness = serverRandom;
    lease.serverSignature = signature;
    return lease;
  }

  /**
   * The given Calendars are stored without copying, so later changes by the caller move this
   * lease's window.
   */
  public static Lease createOfflineLease(Long leaseId, Calendar _validFrom, Calendar _validUntil, String clientRandom, String serverRandom, byte[] signature, String _company) {
    Lease lease = new Lease(leaseId, true);
    lease.validFrom = _validFrom;
    lease.validUntil = _validUntil;
    lease.company = _company;
    lease.clientRandomness = clientRandom;
    lease.serverRandomness = serverRandom;
    lease.serverSignature = signature;
    return lease;
  }

  public Calendar getValidFrom() {
    return validFrom;
  }

  public Calendar getValidUntil() {
    return validUntil;
  }

  public String getCompany() {
    return company;
  }

  public String getValidUntilString() {
    return CalendarUtil.toStringWithTime(validUntil);
  }

  public Long getLeaseId() {
    return leaseId;
  }

  public String getClientRandomness() {
    return clientRandomness;
  }

  public String getServerRandomness() {
    return serverRandomness;
  }

  public byte[] getServerSignature() {
    return serverSignature;
  }

  /**
   * The flag is only ever set to true, never cleared.
   */
  public void setAcquiredFromFailover() {
    acquiredFromFailover = true;
  }

  public boolean isAcquiredFromFailover() {
    return acquiredFromFailover;
  }

  public boolean isOffline() {
    return offline;
  }

  @Override
  public String toString() {
    // Calls getTime on both Calendars, so both must be non-null.
    return new ToStringBuilder(this, ToStringStyle.DEFAULT_STYLE)
      .append("leaseId", leaseId)
      .append("offline", offline)
      .append("clientRandomness", clientRandomness)
      .append("serverRandomness", serverRandomness)
      .append("validFrom", validFrom.getTime())
      .append("validUntil", validUntil.getTime())
      .toString();
  }

  /**
   * Moves only the end to one minute from now and keeps validFrom, e.g. an update at 12:05:00
   * makes the lease valid until 12:06:00.
   */
  public void update() {
    validUntil = Calendar.getInstance();
    validUntil.add(Calendar.MINUTE, 1);
  }

  public boolean validateSignature() {
    String is;
    // The offline text includes both window bounds, so changing either date makes verification
    // fail; the online text covers only the GUID and the random strings.
    if (offline) {
      is = SignatureHelper.getServerSignedStringForAcquireOffline(installationGuid, validFrom.getTimeInMillis(), validUntil.getTimeInMillis(), clientRandomness, serverRandomness);
    } else {
      is = SignatureHelper.getServerSignedStringForAcquireOnline(installationGuid, clientRandomness, serverRandomness);
    }
    return LicenseServer2ToJRebelPublicKey.validateSignature(is.getBytes(), serverSignature);
  }

  /**
   * Inclusive at both ends; the log message says which side of the window the current time fell
   * on.
   */
  public boolean isValid() {
    long now = System.currentTimeMillis();
    long start = validFrom.getTimeInMillis();
    long end = validUntil.getTimeInMillis();
    if (now >= start && now <= end) {
      return true;
    }
    if (now < start) {
      log.info("(license not valid because current time is *before* validity window)");
    } else {
      log.info("(license not valid because current time is *after* validity window)");
    }
    return false;
  }

  /**
   * Online leases are skipped with a log line, and a storage failure is reported but not thrown,
   * so callers cannot tell whether the save succeeded.
   */
  public void saveOfflineLease() {
    if (!offline) {
      log.info("Not saving LS2LicenseDto that is not an offline lease!");
      return;
    }

    try {
      PreferencesUtil.saveLease(this);
    } catch (BackingStoreException e) {
      log.warnEcho("Unable to store the offline token! Is your Java Preferences API storage writable?");
    }
  }

  /**
   * Returns null when nothing is stored or the signature fails.
   */
  public static Lease loadOfflineLease() {
    Lease lease = PreferencesUtil.loadLease();
    if (lease == null) {
      return null;
    }
    if (!lease.validateSignature()) {
      log.warnEcho("Signature validation for offline lease information FAILED! Unable use the offline lease.");
      return null;
    }
    return lease;
  }

}
