/*
 * Gets a license token from a list of license servers over HTTPS and reports whether the product
 * is currently licensed. isValid limits how often it evaluates and calls checkAndUpdate only when
 * the last successful server contact is older than checkDeltaInMs. checkAndUpdate and
 * renewOfflineToken try each server in Licensing.licenseServers in order and stop at the first
 * definitive answer. requestLicenseTokenImpl builds the heartbeat request, and handleResponse
 * verifies the server's signature, stores fallback licenses and offline tokens and resets the
 * re-check interval. The static fields lastServerCheck, checkDeltaInMs and previousValidity are
 * shared by all these paths.
 */
package com.talnolio.javarebel.licensing.licserver;

import com.talnolio.javarebel.conf.LicensingConfiguration;
import com.talnolio.javarebel.conf.LicensingProperties;
import com.talnolio.javarebel.internalsdk.InternalFactory;
import com.talnolio.javarebel.internalsdk.LicenseIntegration;
import com.talnolio.javarebel.licensing.Licensing;
import com.talnolio.javarebel.licensing.util.JsonUtil;
import com.talnolio.javarebel.licensing.util.LicenseUtil;
import com.talnolio.javarebel.preferences.PreferencesUtil;
import com.talnolio.jrebel.apache.commons.codec.digest.DigestUtils;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Iterator;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.zeroturnaround.http.Http;
import org.zeroturnaround.http.Request;
import org.zeroturnaround.http.Response;
import org.zeroturnaround.javarebel.Logger;
import org.zeroturnaround.javarebel.LoggerFactory;

public class LicenseServerClient implements LicensingProperties {
  private static final Logger log = LoggerFactory.getLogger("Licensing-LS1");

  private static final LicenseIntegration licenseIntegration = InternalFactory.getInstance().getLicenseIntegration();

  /**
   * Codes carried in TokenResult.status. handleResponse maps the server's status strings to OK,
   * GRACE and NOT_ENOUGH_SEATS, and gives BAD_RESPONSE for parse or signature failures.
   * requestLicenseTokenImpl gives CANNOT_CONNECT for non-200 replies and exceptions, and -1 means
   * an unrecognised status.
   */
  private static final int RESPONSE_OK = 1;
  private static final int RESPONSE_GRACE = 2;
  private static final int RESPONSE_NOT_ENOUGH_SEATS = 3;
  private static final int RESPONSE_BAD_RESPONSE = 4;
  private static final int RESPONSE_CANNOT_CONNECT = 5;

  /**
   * A server-sent tokenValidityPeriod above this many minutes is treated as a bad response.
   */
  private static final int MAX_TOKEN_VALID_MINUTES = 180;
  private static final int TOKEN_VALID_MINUTES = 30;

  /**
   * The default re-check interval: 1000 * 60 * 30 = 1 800 000 ms. checkDeltaInMs starts here, and
   * handleResponse replaces it with a server period of 1 to 180 minutes or resets it to this
   * default.
   */
  private static final long CHECK_DELTA_IN_MS = 1000 * 60 * TOKEN_VALID_MINUTES;
  private static long checkDeltaInMs = CHECK_DELTA_IN_MS;

  /**
   * Minimum gap in ms between two evaluations in isValid; calls inside the gap return the cached
   * previousValidity.
   */
  private static final long SAFEGUARD = 10000;

  /**
   * Starts at minus the default interval, so the first isValid call is already past
   * lastServerCheck + checkDeltaInMs and queries the servers.
   */
  private static volatile long lastServerCheck = -CHECK_DELTA_IN_MS;
  /**
   * The result of the last server check, returned by isValid between checks. renewOfflineToken
   * also sets it to true on OK or GRACE answers.
   */
  private static volatile boolean previousValidity = false;

  /**
   * Time of the last evaluation in isValid; 0 means none has happened yet.
   */
  private static volatile long previousCheck = 0;

  public static boolean isValid() {

    // No need to check more than once every 10 seconds
    if (previousCheck == 0 || ((System.currentTimeMillis() - previousCheck) > SAFEGUARD)) {
      previousCheck = System.currentTimeMillis();
      // lastServerCheck advances only on OK or GRACE, so after a failure the next call past the
      // 10-second guard queries again. After an OK with a 30-minute token, a call 20 minutes later
      // returns the cached value.
      if (previousCheck > lastServerCheck + checkDeltaInMs) {
        previousValidity = checkAndUpdate();
      }
    }

    return previousValidity;
  }

  /**
   * Returns true at once when a valid offline token is stored, without contacting any server. OK
   * and GRACE record the contact time and return true, while NOT_ENOUGH_SEATS and unknown codes
   * return false immediately. BAD_RESPONSE and CANNOT_CONNECT move on to the next server. An empty
   * list, or every server failing, ends with the reloading-disabled echo and false.
   */
  private static synchronized boolean checkAndUpdate(boolean goOnline) {

    if (OfflineTokenUtil.hasValidOfflineToken()) {
      return true;
    }

    for (Iterator i = Licensing.licenseServers.iterator(); i.hasNext();) {
      LicenseServerRef ref = (LicenseServerRef) i.next();

      log.infoEcho("Contacting license server " + ref.host + ":" + ref.port + ".");

      TokenResult tokenResult;
      // goOnline only adds the goOnline=true request parameter; otherwise a plain heartbeat is
      // sent.
      if (goOnline) {
        tokenResult = requestNewLicenseOnlineToken(ref);
      } else {
        tokenResult = requestNewLicenseToken(ref);
      }

      switch (tokenResult.status) {
        case LicenseServerClient.RESPONSE_OK:
          lastServerCheck = System.currentTimeMillis();
          if (tokenResult.persistent) {
            // Builds the duration text: 5 hours and 30 minutes prints "5 hours and 30 minutes", 0
            // hours and 45 minutes prints "45 minutes", and 5 hours and 0 minutes prints "5
            // hours".
            String hours = tokenResult.validHours + " hours";
            String minutes = "";
            if (tokenResult.validMinutes > 0) {
              if (tokenResult.validHours > 0) {
                minutes = " and " + tokenResult.validMinutes + " minutes";
              } else {
                hours = "";
                minutes = tokenResult.validMinutes + " minutes";
              }
            }

            log.infoEcho("Successfully acquired off-line license token (valid for " + hours + minutes + ")");
          } else {
            log.infoEcho("Successfully acquired license token (valid for " + tokenResult.validMinutes + " minutes)");
          }
          return true;
        case LicenseServerClient.RESPONSE_NOT_ENOUGH_SEATS:
          LicenseServerLogMessages.logOrEchoNotEnoughSeats(true);
          return false;
        case LicenseServerClient.RESPONSE_GRACE:
          lastServerCheck = System.currentTimeMillis();
          LicenseServerLogMessages.usingGraceSeatsEcho();
          return true; // we still have seats
        case LicenseServerClient.RESPONSE_BAD_RESPONSE:
          LicenseServerLogMessages.logOrEchoBadResponse(true);
          break; // let's try again
        case LicenseServerClient.RESPONSE_CANNOT_CONNECT:
          LicenseServerLogMessages.cannotConnectToServerEcho(ref.host, ref.port);
          break; // let's try again
        default:
          LicenseServerLogMessages.logOrEchounknownErrorWhileConnecting(true);
          return false;
      }
    }

    LicenseServerLogMessages.reloadingDisabledEcho();
    return false;
  }

  private static synchronized boolean checkAndUpdate() {
    return checkAndUpdate(false);
  }

  public static synchronized boolean requestOnlineToken(boolean echo) {
    // The stored offline token is deleted first so that checkAndUpdate cannot return early on it
    // and must ask a server with goOnline set.
    PreferencesUtil.deleteOfflineTokenLS1();

    return checkAndUpdate(true);
  }

  /**
   * Returns whether an off-line token was acquired.
   */
  public static synchronized boolean renewOfflineToken(Integer days, boolean echo) {

    // Asks each server in order for an offline token; a null days value omits that parameter. A
    // persistent OK returns true. A non-persistent OK or a GRACE answer sets previousValidity to
    // true but returns false, because no offline token was stored. BAD_RESPONSE and CANNOT_CONNECT
    // go on to the next server, and echo chooses echoed or plain logging.
    for (Iterator i = Licensing.licenseServers.iterator(); i.hasNext();) {
      LicenseServerRef ref = (LicenseServerRef) i.next();

      if (echo) {
        log.infoEcho("Contacting license server " + ref.host + ":" + ref.port + ".");
      } else {
        log.info("Contacting license server " + ref.host + ":" + ref.port + ".");
      }

      TokenResult tokenResult = requestNewLicenseOfflineToken(ref, days);

      switch (tokenResult.status) {
        case LicenseServerClient.RESPONSE_OK:
          lastServerCheck = System.currentTimeMillis();
          if (tokenResult.persistent) {
            String hours = tokenResult.validHours + " hours";
            String minutes = "";
            if (tokenResult.validMinutes > 0) {
              if (tokenResult.validHours > 0) {
                minutes = " and " + tokenResult.validMinutes + " minutes";
              } else {
                hours = "";
                minutes = tokenResult.validMinutes + " minutes";
              }
            }

            if (echo) {
              log.infoEcho("Successfully acquired off-line license token (valid for " + hours + minutes + ")");
            } else {
              log.info("Successfully acquired off-line license token (valid for " + hours + minutes + ")");
            }

            // reset when renewing offline token successful
            if (previousValidity == false) {
              previousValidity = true;
            }

            return true;
          }

          // Reached on an OK whose token is not persistent; validMinutes is that short token's
          // lifetime as handleResponse resolved it.
          if (echo) {
            LicenseServerLogMessages.cannotAcquireOfflineTokenEcho(tokenResult.validMinutes);
          } else {
            LicenseServerLogMessages.cannotAcquireOfflineToken(tokenResult.validMinutes);
          }

          if (previousValidity == false) {
            previousValidity = true;
          }
          
          return false;
        case LicenseServerClient.RESPONSE_NOT_ENOUGH_SEATS:
          LicenseServerLogMessages.logOrEchoNotEnoughSeats(echo);
          return false;
        case LicenseServerClient.RESPONSE_GRACE:
          lastServerCheck = System.currentTimeMillis();
          LicenseServerLogMessages.logOrEchoGrace(echo);

          if (previousValidity == false) {
            previousValidity = true;
          }
          
          return false; // gotta live with that
        case LicenseServerClient.RESPONSE_BAD_RESPONSE:
          LicenseServerLogMessages.logOrEchoBadResponse(echo);
          break; // let's try again
        case LicenseServerClient.RESPONSE_CANNOT_CONNECT:
          LicenseServerLogMessages.logOrEchoCannotConnect(echo, ref.host, ref.port);
          break; // let's try again
        default:
          LicenseServerLogMessages.logOrEchounknownErrorWhileConnecting(echo);
          return false; // we cannot recover
      }
    }

    return false;
  }

  private static TokenResult requestNewLicenseOnlineToken(LicenseServerRef ref) {
    return requestLicenseTokenImpl(ref, true, false, null);
  }

  private static TokenResult requestNewLicenseToken(LicenseServerRef ref) {
    return requestLicenseTokenImpl(ref, false, false, null);
  }

  private static TokenResult requestNewLicenseOfflineToken(LicenseServerRef ref, Integer days) {
    return requestLicenseTokenImpl(ref, false, true, days);
  }

  private static synchronized TokenResult requestLicenseTokenImpl(LicenseServerRef ref, boolean goOnline,
      boolean goOffline, Integer days) {
    // Sends a GET to /headless/heartbeat with these query parameters: the mode flags, optional
    // user and days, local IP, a SHA-1 hex of user.home, redeploy statistics, version, uid and the
    // current time. Non-200 replies and IO or security exceptions become CANNOT_CONNECT. A 200
    // body goes to handleResponse.
    long start = System.currentTimeMillis();
    Request req = new Request("https://" + ref.host + ":" + ref.port + "/headless/heartbeat");
    if (goOffline) {
      req.param("goOffline", "true");
    }

    if (goOnline) {
      req.param("goOnline", "true");
    }

    String user = LicensingConfiguration.getRebelUser();
    if (user != null) {
      req.param("rebelUser", user);
    }

    if (days != null) {
      req.param("days", days.toString());
    }

    req.param("ip", LicensingConfiguration.localIpAddress());

    String userHome = System.getProperty("user.home", "user.home not found");
    // The same hash value is passed to handleResponse to rebuild the signed text, so the value
    // sent and the value verified cannot differ.
    String hash = DigestUtils.shaHex(userHome);
    req.param("kkHash", hash);

    // add feedback to request
    String firstRedeploy = Long.toString(licenseIntegration.getFirstSavedRedeploy());
    req.param("firstRedeploy", firstRedeploy);

    String redeployCount = Long.toString(licenseIntegration.getTotalRedeployCount());
    req.param("redeployCount", redeployCount);

    int redeployTimeInSeconds = licenseIntegration.turnaroundTime();
    req.param("avgRedeployTime", Integer.toString(redeployTimeInSeconds));

    int redeploysThisHeartbeat = (int) licenseIntegration.getRedeployCountThisHeartbeatInterval();
    req.param("heartbeatRedeployCount", Integer.toString(redeploysThisHeartbeat));

    String version = LicensingConfiguration.getRebelVersion();
    req.param("rebelVersion", version);

    req.param("uid", ref.uid);

    req.param("timestamp", String.valueOf(System.currentTimeMillis()));

    try {
      log.info("Request that we're sending: {}", req.urlWithParams().toExternalForm());

      boolean useNative = LicensingConfiguration.useNativeProxy();
      // Selects the native or basic HTTP strategy according to the proxy setting.
      Http http = Http.withStrategy(useNative ? "native" : "basic");
      http.getProvider().setTrustStrategy(new ZTX509TrustStrategy());
      http.getProvider().setVerifyHostnames(false);

      Response response = http.get(req);

      if (response.statusCode != 200) {
        log.warn("HTTP GET failed with: " + response.statusCode);
        return TokenResult.error(RESPONSE_CANNOT_CONNECT, false);
      }

      return handleResponse(hash, response.body);
    } catch (IOException e) {
      log.error(e);
      return TokenResult.error(RESPONSE_CANNOT_CONNECT, false);
    } catch (GeneralSecurityException e) {
      log.error(e);
      return TokenResult.error(RESPONSE_CANNOT_CONNECT, false);
    } finally {

      // Runs on every path, including the early returns, so each request logs its round-trip time.
      log.info("licserver roundtrip took " + (System.currentTimeMillis() - start) + "ms");
    }

  }

  private static TokenResult handleResponse(String hash, String responseBody) throws IOException {

    // parse the parts out
    JSONObject obj = (JSONObject) JSONValue.parse(responseBody);

    String status = new String(JsonUtil.stringToByteArray(obj.get("status").toString()));

    Object tmpTVP = obj.get("tokenValidityPeriod");
    String tokenValidityPeriod = tmpTVP == null ? null : new String(JsonUtil.stringToByteArray(tmpTVP.toString()));

    // Any present persistent key, whatever its value, marks the reply as an offline token.
    boolean persistent = obj.get("persistent") != null;

    // Non-persistent replies keep these defaults. The hours and minutes derived from them are only
    // returned for persistent tokens.
    long validFrom = Long.MAX_VALUE;
    long validUntil = 0;
    if (persistent) {
      try {
        validFrom = Long.parseLong(new String(JsonUtil.stringToByteArray(obj.get("validFrom").toString())));
        validUntil = Long.parseLong(new String(JsonUtil.stringToByteArray(obj.get("validUntil").toString())));
      } catch (Exception e) {
        return TokenResult.error(RESPONSE_BAD_RESPONSE, persistent);
      }
    }

    byte[] signature = JsonUtil.stringToByteArray(obj.get("signature").toString());

    byte[] fallbacks = null;

    Object fb = obj.get("fallbacks");
    if (fb != null) {
      fallbacks = JsonUtil.stringToByteArray(fb.toString());
    }

    // Reconstruct the text to be verified
    String wasSigned = (persistent ? "" : (LicensingConfiguration.localIpAddress() + ";")) +
        LicensingConfiguration.getRebelUser() + ";" +
        hash + ";" +
        status + ";" +
        ((tokenValidityPeriod != null) ? tokenValidityPeriod + ";" : "") +
        (persistent ? ("persistent;" + validFrom + ";" + validUntil + ";") : "");

    // The rebuilt text must match the signed text exactly. A non-persistent OK with period 30
    // gives "ip;user;hash;OK;30;", and a persistent OK gives "user;hash;OK;persistent;from;until;"
    // with no IP. A null user is concatenated as the text null.
    log.info("Reconstructed plaintext data (going to verify signature): {}", wasSigned);

    // Fallbacks are saved and the token handled only after the signature verifies.
    if (!CryptoUtil.validateLicenseServerSignature(wasSigned, signature)) {
      log.error("Signature verification failed!");
      return TokenResult.error(RESPONSE_BAD_RESPONSE, persistent);
    } else {
      // save fallback license data to preferences
      LicenseUtil.saveFallbackLicenses(fallbacks);
      // Reloaded straight after saving so Licensing picks up the new fallback data.
      Licensing.reloadFallbacks();

      // check token expiration
      int tokenValidMinutes = -1;
      // For OK and GRACE, a persistent token is stored through OfflineTokenUtil, and a failed save
      // is a bad response. A non-persistent period of 1 to 180 sets the interval, e.g. 45 gives 2
      // 700 000 ms. A period above 180 or a non-numeric one is a bad response. Persistent tokens
      // and periods that are 0, negative or absent reset the interval to the 30-minute default.
      if (status.equals("OK") || status.equals("GRACE")) {
        boolean serverDefinedValidity = false;
        if (persistent) {
          if (!OfflineTokenUtil.saveOfflineToken(responseBody)) {
            return TokenResult.error(RESPONSE_BAD_RESPONSE, persistent);
          }
        } else {
          if (tokenValidityPeriod != null) {
            try {
              tokenValidMinutes = Integer.parseInt(tokenValidityPeriod);
              if (tokenValidMinutes > MAX_TOKEN_VALID_MINUTES) {
                return TokenResult.error(RESPONSE_BAD_RESPONSE, persistent);
              } else if (tokenValidMinutes > 0) {
                checkDeltaInMs = tokenValidMinutes * 60 * 1000;
                serverDefinedValidity = true;
              }
            } catch (NumberFormatException e) {
              return TokenResult.error(RESPONSE_BAD_RESPONSE, persistent);
            }
          }
        }

        if (!serverDefinedValidity) {
          checkDeltaInMs = CHECK_DELTA_IN_MS;
          tokenValidMinutes = TOKEN_VALID_MINUTES;
        }

        // Written only for OK and GRACE, and only after the token checks above have passed.
        licenseIntegration.writeHeartbeat();
      }

      if (status.equals("OK")) {
        // capped at 360 hours -> 15 days
        int tokenValidHours = Math.min(6 * 60, (int) ((validUntil - validFrom) / (3600 * 1000)));
        // Minutes are the remainder after whole hours: a span of 19 800 000 ms (5.5 hours) gives 5
        // hours and 30 minutes. For spans over 360 hours the hours are capped while the minutes
        // still come from the full span.
        int offlineValidMins = (int) ((validUntil - validFrom) % (3600 * 1000)) / (60 * 1000);

        // Non-persistent replies carry only minutes, the value resolved above.
        return persistent ? TokenResult.persistent(RESPONSE_OK, tokenValidHours, offlineValidMins)
            : TokenResult.ok(RESPONSE_OK, tokenValidMinutes);
      } else if (status.equals("GRACE")) {
        // capped at 360 hours -> 15 days
        int tokenValidHours = Math.min(6 * 60, (int) ((validUntil - validFrom) / (3600 * 1000)));
        int offlineValidMins = (int) ((validUntil - validFrom) % (3600 * 1000)) / (60 * 1000);

        return persistent ? TokenResult.persistent(RESPONSE_GRACE, tokenValidHours, offlineValidMins)
            : TokenResult.ok(RESPONSE_GRACE, tokenValidMinutes);
      } else if (status.equals("NOT_ENOUGH_SEATS")) {
        // NOT_ENOUGH_SEATS skips the token handling and returns its own code.
        return TokenResult.error(RESPONSE_NOT_ENOUGH_SEATS, persistent);
      }
    }

    // Any other status string ends here with -1, which both callers handle in their default branch
    // as an unknown error.
    return TokenResult.error(-1, persistent);
  }
}
