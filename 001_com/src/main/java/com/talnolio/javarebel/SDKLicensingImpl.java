/*
 * Implements the SDK Licensing interface by routing license keys, license files and online/offline
 * requests to the matching license source, then converting the internal LicenseInfo result into an
 * SDKLicenseInfoImpl. A key is stripped of line breaks and spaces and dispatched by its form: an
 * http(s) URL goes to license server 2, a Base64 payload containing the UserLicense class name is
 * handled as license file data, and a 100-byte decoded payload as a MyJRebel token. The activate
 * methods run the same validation as the validate methods, then persist the result through
 * ActivationUtil or preferences and record the preferred source with preferLicense. Failures
 * surface as ActivationException carrying either a numeric code or the translated license info.
 * The static initializer runs on class load, before any of these methods can be called.
 */
package com.talnolio.javarebel;

import com.talnolio.javarebel.conf.LicensingConfiguration;
import com.talnolio.javarebel.conf.RebelConfiguration;
import com.talnolio.javarebel.licensing.GUIDManager;
import com.talnolio.javarebel.licensing.LicensingException;
import com.talnolio.javarebel.licensing.info.JRebelLicenseInfo;
import com.talnolio.javarebel.licensing.info.LicServer1LicenseInfo;
import com.talnolio.javarebel.licensing.info.LicServer2LicenseInfo;
import com.talnolio.javarebel.licensing.info.LicenseInfo;
import com.talnolio.javarebel.licensing.info.LicenseInfoBuilder;
import com.talnolio.javarebel.licensing.info.MyJRebelLicenseInfo;
import com.talnolio.javarebel.licensing.licserver.LicenseServerClient;
import com.talnolio.javarebel.licensing.licserver.LicenseServerRef;
import com.talnolio.javarebel.licensing.licserver2.LeaseManager;
import com.talnolio.javarebel.licensing.myjrebel.MyJRebelClient;
import com.talnolio.javarebel.licensing.myjrebel.SubscriptionTokenEnvelop;
import com.talnolio.javarebel.licensing.source.JRebelLicenseSource;
import com.talnolio.javarebel.licensing.source.LicenseSource;
import com.talnolio.javarebel.licensing.source.LicenseSourceLicenseFile;
import com.talnolio.javarebel.licensing.source.LicenseSourceLicenseServer2;
import com.talnolio.javarebel.preferences.PreferencesProcessor;
import com.talnolio.javarebel.preferences.PreferencesUtil;
import com.talnolio.javarebel.reporting.messaging.Messaging;
import com.talnolio.javarebel.util.ActivationUtil;
import com.talnolio.jrebel.apache.commons.codec.binary.Base64;
import com.talnolio.jrebel.apache.commons.lang.StringUtils;
import com.talnolio.licensing.UserLicense;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Calendar;

import org.zeroturnaround.javarebel.Licensing;
import org.zeroturnaround.javarebel.SDKLicenseInfoImpl;

public class SDKLicensingImpl implements Licensing {

  /**
   * Decoded byte length that marks a MyJRebel token; a payload of any other length that lacks the
   * UserLicense class name is rejected with code 7.
   */
  private static final int MYJREBEL_TOKEN_LENGTH = 100;

  static {
    // Runs once when the class loads, initializing configuration, preferences, the GUID and
    // messaging in this order before any licensing method can use them.
    RebelConfiguration.initialize();
    PreferencesProcessor.initializeProcessor();
    GUIDManager.initGUID();
    Messaging.init();
  }

  /**
   * Returns true regardless of which license, if any, is active.
   */
  public boolean isEnterprise() {
    return true;
  }

  @Override
  public boolean isLiveRebelEnabled() {
    return LicensingConfiguration.isLiveRebelEnabled();
  }

  /**
   * Reads the license through the JRebel source built with false. An invalid license is reported
   * as expired only when it has an end date that has already passed; other invalid licenses are
   * returned normally with isValid false.
   */
  public SDKLicenseInfo getCurrentLicense() throws ExpiredLicenseException {
    LicenseInfo info = com.talnolio.javarebel.licensing.Licensing
        .findAndValidateLicenseFromSource(new JRebelLicenseSource(false));
    if (!info.isValid() && info.getValidUntil() != null && Calendar.getInstance().after(info.getValidUntil())) {
      throw new Licensing.ExpiredLicenseException(translateLicenseInfo(info));
    }
    return translateLicenseInfo(info);
  }

  /**
   * Uses the same dispatch as activateFromKey, but passes save as false, so nothing is written and
   * no activation message is sent.
   */
  public SDKLicenseInfo validateFromKey(String licenseKey) throws ActivationException {
    return activateFromKeyInternal(licenseKey, false);
  }

  public SDKLicenseInfo activateFromKey(String licenseKey) throws ActivationException {
    SDKLicenseInfoImpl info = activateFromKeyInternal(licenseKey, true);
    // Reached only after a successful activation, because every failure throws before this line.
    Messaging.sendActivationMessage(info.getUid());
    return info;
  }

  private SDKLicenseInfoImpl activateFromKeyInternal(String licenseKey, boolean save) throws ActivationException {
    // remove whitespaces
    licenseKey = licenseKey.replaceAll("\\r|\\n| ", "");

    if (licenseKey.startsWith("http://") || licenseKey.startsWith("https://")) {
      return activateLicenseServer2(licenseKey, save);
    }

    // The key bytes use the platform charset. Decoding as US-ASCII is needed only for the
    // class-name search, and Java always supports US-ASCII, so the catch below is not reached in
    // practice.
    byte[] decoded = Base64.decodeBase64(licenseKey.getBytes());
    String ascii;
    try {
      ascii = new String(decoded, "US-ASCII");
    } catch (UnsupportedEncodingException e) {
      throw new RuntimeException(e);
    }

    // This check runs before the length check, so a 100-byte payload that contains the class name
    // still goes to activateEval.
    if (ascii.contains(UserLicense.class.getName())) {
      return activateEval(decoded, save);
    }
    if (decoded.length == MYJREBEL_TOKEN_LENGTH) {
      return activateMyJRebel(decoded, save);
    }
    // A key that is not a URL, not license file data and not a 100-byte token gets code 7, the
    // same code used for an invalid MyJRebel token.
    throw new Licensing.ActivationException(7, null);
  }

  /**
   * A missing file fails with code 11 before any parsing. For an invalid license, the expiry test
   * before(now) matches getCurrentLicense's now.after(validUntil): both mean the end date has
   * passed.
   */
  public SDKLicenseInfo validateFromFile(File licenseFile) throws ActivationException {
    if (!licenseFile.exists()) {
      throw new Licensing.ActivationException(11, null);
    }

    LicenseInfo info = com.talnolio.javarebel.licensing.Licensing
        .findAndValidateLicenseFromSource(new LicenseSourceLicenseFile(licenseFile.getAbsolutePath()));
    if (info.isValid()) {
      return translateLicenseInfo(info);
    } else {
      if (info.getValidUntil() != null && info.getValidUntil().before(Calendar.getInstance())) {
        throw new Licensing.ExpiredLicenseException(translateLicenseInfo(info));
      }
      throw new Licensing.ActivationException(translateLicenseInfo(info));
    }
  }

  /**
   * Validation runs first, so nothing is written for an invalid or expired file. The stored path
   * is absolute, so it does not depend on the working directory.
   */
  public SDKLicenseInfo activateFromFile(File licenseFile) throws ActivationException {
    SDKLicenseInfo info = validateFromFile(licenseFile);
    try {
      ActivationUtil.writeProperty("rebel.license", licenseFile.getAbsolutePath());
    } catch (IOException e) {
      throw new Licensing.ActivationException(4, e);
    }
    preferLicense(0);
    Messaging.sendActivationMessage(info.getUid());

    return info;
  }

  /**
   * With a license server 2 URL configured, the lease manager handles the switch. Otherwise the
   * default license file must be a server 1 license, and its server is added to the shared
   * licenseServers list and fallbacks reloaded before the token request, so the client has a
   * server to contact.
   */
  public void goOnline() throws ActivationException {
    if (LicensingConfiguration.getLicenseServer2LicenseUrl() != null) {
      if (!LeaseManager.getInstance().goOnline()) {
        throw new Licensing.ActivationException(5, null);
      }
    } else {
      LicenseInfo info = com.talnolio.javarebel.licensing.Licensing
          .findAndValidateLicenseFromSource(new LicenseSourceLicenseFile());
      if (!info.isLicenseSourceLicenseServer1()) {
        throw new Licensing.ActivationException(6, null);
      }
      com.talnolio.javarebel.licensing.Licensing.licenseServers.add(new LicenseServerRef((LicServer1LicenseInfo) info));
      com.talnolio.javarebel.licensing.Licensing.reloadFallbacks();
      if (!LicenseServerClient.requestOnlineToken(true)) {
        throw new Licensing.ActivationException(5, null);
      }
    }
  }

  /**
   * Mirrors goOnline. daysLeased goes to the lease manager or to renewOfflineToken, and a false
   * result from either gives code 5.
   */
  public void goOffline(int daysLeased) throws ActivationException {
    if (LicensingConfiguration.getLicenseServer2LicenseUrl() != null) {
      if (!LeaseManager.getInstance().goOffline(daysLeased)) {
        throw new Licensing.ActivationException(5, null);
      }
    } else {
      LicenseInfo info = com.talnolio.javarebel.licensing.Licensing
          .findAndValidateLicenseFromSource(new LicenseSourceLicenseFile());
      if (!info.isLicenseSourceLicenseServer1()) {
        throw new Licensing.ActivationException(6, null);
      }
      com.talnolio.javarebel.licensing.Licensing.licenseServers.add(new LicenseServerRef((LicServer1LicenseInfo) info));
      com.talnolio.javarebel.licensing.Licensing.reloadFallbacks();
      if (!LicenseServerClient.renewOfflineToken(daysLeased, true)) {
        throw new Licensing.ActivationException(5, null);
      }
    }
  }

  /**
   * Records the chosen source; the callers pass 0 for a license file, 1 for a license server 2 URL
   * and 2 for MyJRebel. A write failure maps to code 4.
   */
  private static void preferLicense(int sourceType) throws ActivationException {
    try {
      ActivationUtil.writeProperty("rebel.preferred.license", String.valueOf(sourceType));
    } catch (IOException e) {
      throw new Licensing.ActivationException(4, e);
    }
  }

  /**
   * Exchanges the raw token for a subscription envelope: a null envelope gives code 8, an
   * invalid-token status gives 7 and a limit-exceeded status gives 10. The envelope is then
   * validated through a wrapping source, and the token is saved only after validation succeeds.
   */
  private static SDKLicenseInfoImpl activateMyJRebel(byte[] token, boolean save) throws ActivationException {
    SubscriptionTokenEnvelop envelop = MyJRebelClient.retrieveSubscriptionToken(token);
    if (envelop == null) {
      throw new Licensing.ActivationException(8, null);
    }
    if (envelop.isStatusInvalidAuthenticationToken()) {
      throw new Licensing.ActivationException(7, null);
    }
    if (envelop.isStatusLimitExceeded()) {
      throw new Licensing.ActivationException(10, null);
    }
    LicenseSource licenseSource = new MyJRebelDummyLicenseSource(envelop);
    LicenseInfo licenseInfo = com.talnolio.javarebel.licensing.Licensing.findAndValidateLicenseFromSource(licenseSource);
    if (!licenseInfo.isValid()) {
      throw new Licensing.ActivationException(translateLicenseInfo(licenseInfo));
    }
    if (save) {
      PreferencesUtil.saveAuthenticationToken(token);
      preferLicense(2);
    }
    return translateLicenseInfo(licenseInfo);
  }

  private static SDKLicenseInfoImpl activateLicenseServer2(String licenseServerUrl, boolean save) throws ActivationException {
    // Puts the URL into configuration before the server 2 source is created and queried.
    LicensingConfiguration.overrideLicenseServerUrl(licenseServerUrl);
    try {
      LicenseInfo licenseInfo = com.talnolio.javarebel.licensing.Licensing
          .findAndValidateLicenseFromSource(new LicenseSourceLicenseServer2(false));
      if (!licenseInfo.isValid()) {
        throw new Licensing.ActivationException(translateLicenseInfo(licenseInfo));
      }
      if (save) {
        try {
          ActivationUtil.writeProperty("rebel.license.url", licenseServerUrl);
        } catch (IOException e) {
          throw new Licensing.ActivationException(4, e);
        }
        preferLicense(1);
      }
      return translateLicenseInfo(licenseInfo);
    } catch (ActivationException e) {
      throw e;
    } catch (Exception e) {
      throw new Licensing.ActivationException(5, e);
    }
  }

  /**
   * The decoded bytes are written to a temporary file (code 1 on failure) so they can be validated
   * through the file-based source. The file is deleted before the result is checked. Saving to the
   * user home fails with code 2.
   */
  private static SDKLicenseInfoImpl activateEval(byte[] licenseData, boolean save) throws ActivationException {
    File file;
    try {
      file = ActivationUtil.saveLicenseToTempFile(licenseData);
    } catch (IOException e) {
      throw new Licensing.ActivationException(1, e);
    }

    LicenseInfo licenseInfo = com.talnolio.javarebel.licensing.Licensing
        .findAndValidateLicenseFromSource(new LicenseSourceLicenseFile(file.getAbsolutePath()));
    file.delete(); // remove temporary file

    if (licenseInfo.isValid()) {
      try {
        if (save) {
          ActivationUtil.saveLicenseToUserHome(licenseData, false);
          preferLicense(0);
        }
      } catch (IOException e) {
        throw new Licensing.ActivationException(2, e);
      }

      return translateLicenseInfo(licenseInfo);
    }

    throw new Licensing.ActivationException(translateLicenseInfo(licenseInfo));
  }

  /**
   * Maps each source kind to an SDK license type: MyJRebel 1, license file 4 or evaluation 5,
   * server 2 gives 3, server 1 gives 2, anything else 0. Sources are tested in this order, so the
   * first matching flag wins. A null source-specific end date falls back to info.getValidUntil(),
   * which license files always do.
   */
  private static SDKLicenseInfoImpl translateLicenseInfo(LicenseInfo info) {
    URI licenseSource;
    Calendar validUntil;
    String licenseeName;
    String licenseeVendor;
    File licenseFile = null;
    int licenseType;
    String licenseeDescription = null;
    String licenseeEmail = null;
    boolean isOffline = false;
    if (info.isLicenseSourceMyJRebel()) {
      try {
        licenseSource = new URI("https://" + LicensingConfiguration.myjrebelHostname() + ":" + LicensingConfiguration.myjrebelPort());
      } catch (URISyntaxException e) {
        throw new RuntimeException(e);
      }
      validUntil = ((MyJRebelLicenseInfo) info).getSubscriptionToken().getExpirationTime();
      licenseeName = ((MyJRebelLicenseInfo) info).getSubscriptionToken().getCustomerFullName();
      licenseeVendor = null;
      licenseType = 1;
      licenseeDescription = ((MyJRebelLicenseInfo) info).getProductDescription();
    } else if (info.isLicenseSourceLicenseFile()) {
      licenseSource = ((JRebelLicenseInfo) info).getLicenseFile().toURI();
      licenseFile = ((JRebelLicenseInfo) info).getLicenseFile();
      validUntil = null;
      licenseeName = ((JRebelLicenseInfo) info).getName();
      // An empty name falls back to the organization, so name and vendor can end up equal.
      licenseeName = StringUtils.isEmpty(licenseeName) ? ((JRebelLicenseInfo) info).getOrganization() : licenseeName;
      licenseeVendor = ((JRebelLicenseInfo) info).getOrganization();
      licenseType = info.isLicenseTypeEvaluation() ? 5 : 4;
      licenseeDescription = ((JRebelLicenseInfo) info).getComment();
      licenseeEmail = ((JRebelLicenseInfo) info).getEMail();
    } else if (info.isLicenseSourceLicenseServer2()) {
      String licenseServerUrl = LicensingConfiguration.getLicenseServer2LicenseUrl();
      try {
        licenseSource = new URI(getLicenseServer2UrlFromAccessTokenUrl(licenseServerUrl));
      } catch (URISyntaxException e) {
        throw new RuntimeException(e);
      }
      validUntil = info.getValidUntil();
      licenseeName = ((LicServer2LicenseInfo) info).getOrganization();
      licenseeVendor = ((LicServer2LicenseInfo) info).getOrganization();
      licenseType = 3;
      isOffline = ((LicServer2LicenseInfo) info).isLS2OfflineLincese();
    } else if (info.isLicenseSourceLicenseServer1()) {
      licenseFile = ((LicServer1LicenseInfo) info).getLicenseFile();
      try {
        licenseSource = new URI("https://" + ((LicServer1LicenseInfo) info).getServerHost() + ":" + ((LicServer1LicenseInfo) info)
            .getServerPort() + "/");
      } catch (URISyntaxException e) {
        throw new RuntimeException(e);
      }
      validUntil = ((LicServer1LicenseInfo) info).getOfflineTokenValidUntil();
      licenseeName = ((LicServer1LicenseInfo) info).getOrganization();
      licenseeVendor = ((LicServer1LicenseInfo) info).getOrganization();
      licenseType = 2;
      isOffline = ((LicServer1LicenseInfo) info).isOfflineToken();
    } else {
      validUntil = null;
      licenseSource = null;
      licenseeName = null;
      licenseeVendor = null;
      licenseType = 0;
    }
    return new SDKLicenseInfoImpl(info.getUid(), licenseType, info.isValid(), info.getValidFrom(), validUntil == null ? info
        .getValidUntil() : validUntil, licenseeName, licenseeVendor, licenseeDescription, licenseeEmail, licenseSource, licenseFile,
        isOffline, info.getError());
  }

  private static String getLicenseServer2UrlFromAccessTokenUrl(String licenseServerUrl) {
    String result = licenseServerUrl;
    // Remove all trailing slashes on the complete URL.
    while (result.endsWith("/")) {
      result = result.substring(0, result.length() - 1);
    }
    // remove the last path element (it should be the access token name itself)
    int lastPathIdx = result.lastIndexOf('/');
    if (lastPathIdx > -1) {
      result = result.substring(0, lastPathIdx);
    }
    return result;
  }

  /**
   * Wraps an envelope that has already been fetched as a LicenseSource, so MyJRebel data goes
   * through the same findAndValidateLicenseFromSource path as the other sources. Each
   * findLicenseInfo call builds a new LicenseInfo from the envelope.
   */
  private static class MyJRebelDummyLicenseSource implements LicenseSource {

    private SubscriptionTokenEnvelop envelop;

    public MyJRebelDummyLicenseSource(SubscriptionTokenEnvelop envelop) {
      this.envelop = envelop;
    }

    public LicenseInfo findLicenseInfo() throws LicensingException {
      return LicenseInfoBuilder.buildFromMyJRebel(envelop);
    }
  }
}
