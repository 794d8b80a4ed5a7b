/*
 * Talks to the myJRebel server over HTTPS in two ways. statisticsReportingHeartbeat sends redeploy
 * usage figures and records a heartbeat when the reply status is OK. retrieveSubscriptionToken
 * sends an authentication token, fresh client randomness and a signed installation string, and
 * wraps the JSON reply in a SubscriptionTokenEnvelop. Both build a GET request to the host and
 * port from LicensingConfiguration, use no proxy with hostname verification on, and are static
 * synchronized, so only one of them runs at a time.
 */
package com.talnolio.javarebel.licensing.myjrebel;

import com.talnolio.javarebel.conf.LicensingConfiguration;
import com.talnolio.javarebel.internalsdk.InternalFactory;
import com.talnolio.javarebel.internalsdk.LicenseIntegration;
import com.talnolio.javarebel.licensing.GUIDManager;
import com.talnolio.javarebel.licensing.util.ByteUtil;
import com.talnolio.javarebel.preferences.PreferencesUtil;
import com.talnolio.jrebel.apache.commons.codec.digest.DigestUtils;

import java.io.IOException;
import java.security.GeneralSecurityException;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.zeroturnaround.http.Http;
import org.zeroturnaround.http.Request;
import org.zeroturnaround.http.Response;
import org.zeroturnaround.javarebel.Logger;
import org.zeroturnaround.javarebel.LoggerFactory;

public class MyJRebelClient {
  private static final Logger log = LoggerFactory.getLogger("Licensing-myJRebel");
  /**
   * Resolved once at class load; the heartbeat reads its redeploy counters through it and writes
   * the heartbeat back through it.
   */
  private static final LicenseIntegration licenseIntegration = InternalFactory.getInstance().getLicenseIntegration();

  /**
   * Parameter names for the subscription-token request only; the heartbeat request uses literal
   * names, though its token parameter has the same text.
   */
  private static final String JSON_KEY_AUTHENTICATION_CODE_BASE64 = "authenticationTokenBase64";
  private static final String JSON_KEY_RANDOMNESS_FROM_CLIENT = "randomnessFromClient";
  private static final String JSON_KEY_USER_NAME = "userName";
  private static final String JSON_KEY_USER_HOME = "userHome";
  private static final String JSON_KEY_INSTALLATION_GUID = "installationGuid";
  private static final String JSON_KEY_INSTALLATION_STRING_SIGNATURE = "installationStringSignature";

  /**
   * Values of the status field in the heartbeat's JSON reply; any other value is logged as
   * unexpected.
   */
  private static final String STATISTICS_RESPONSE_STATUS_OK = "OK";
  private static final String STATISTICS_RESPONSE_STATUS_INVALID = "INVALID_REQUEST";
  private static final String STATISTICS_RESPONSE_STATUS_USER_NOT_FOUND = "USER_NOT_FOUND";
  private static final String RESPONSE_MAP_KEY_STATUS = "status";

  /**
   * Returns without contacting the server when this interval had no redeploys or no token is
   * stored; network and security failures are logged, not thrown.
   */
  public synchronized static void statisticsReportingHeartbeat() {
    // The long counter is narrowed to int, so a value above Integer.MAX_VALUE would wrap.
    final int heartbeatRedeployCount = (int) licenseIntegration.getRedeployCountThisHeartbeatInterval();
    if (heartbeatRedeployCount == 0) {
      log.info("Omitting myJRebel usage statistics submitting.. no redeploys to report.");
      return;
    }

    log.info("Submitting usage statistics to myJRebel ..");
    // The token check below returns before the try block, so the finally block logs no roundtrip
    // time in that case.
    final long start = System.currentTimeMillis();

    final String host = LicensingConfiguration.myjrebelHostname();
    final int port = LicensingConfiguration.myjrebelPort();
    final Request req = new Request("https://" + host + ":" + port + "/headless/statistics-heartbeat");

    // Authentication token param
    final byte[] authenticationToken = PreferencesUtil.getAuthenticationToken();
    // A null or zero-length stored token ends the attempt with only a warning.
    if (authenticationToken == null || authenticationToken.length == 0) {
      log.warn("Failed to report statistics to myJRebel server. No valid local authentication token found!");
      return;
    }

    req.param("authenticationTokenBase64", ByteUtil.bytesToBase64(authenticationToken));

    // Optional username param
    String user = LicensingConfiguration.getRebelUser();
    if (user != null) {
      req.param("rebelUser", user);
    }

    // Optional IP address param
    req.param("ip", LicensingConfiguration.localIpAddress());

    // Home directory hash
    String userHome = System.getProperty("user.home", "user.home not found"); // fallback value when the property is missing
    // Only the SHA-1 hex digest of the home path is sent, never the path itself; when the property
    // is missing, the fallback text is hashed instead.
    String hash = DigestUtils.shaHex(userHome);
    req.param("kkHash", hash);

    // Properties that describe the usage itself
    req.param("firstRedeploy", Long.toString(licenseIntegration.getFirstSavedRedeploy()));
    req.param("redeployCount", Long.toString(licenseIntegration.getTotalRedeployCount()));
    req.param("avgRedeployTime", Integer.toString(licenseIntegration.turnaroundTime()));
    req.param("heartbeatRedeployCount", Integer.toString(heartbeatRedeployCount));

    // Sending the rebel version
    String version = LicensingConfiguration.getRebelVersion();
    req.param("rebelVersion", version);

    // Sending timestamp
    req.param("timestamp", String.valueOf(System.currentTimeMillis()));

    try {
      // Only the URL without parameters is logged, which keeps the token and other values out of
      // the log.
      log.info("Request that we're sending: " + req.urlWithoutParams().toExternalForm());

      Http http = Http.withNoProxyStrategy();
      // Hostname verification is switched on explicitly for this HTTPS call.
      http.getProvider().setVerifyHostnames(true);

      Response response = http.get(req);

      // Any status other than 200 ends the attempt without writing the heartbeat.
      if (response.statusCode != 200) {
        // if our request did not succeed, we won't say anything to the user, just log
        log.warn("Failed to report statistics to myJRebel server. HTTP GET failed with: " + response.statusCode);
        return;
      }

      // Expects a JSON object with a status field. A reply of another shape throws
      // ClassCastException or NullPointerException, and neither catch block below handles these.
      JSONObject jsonResponse = (JSONObject) JSONValue.parse(response.body);
      String status = jsonResponse.get(RESPONSE_MAP_KEY_STATUS).toString();

      if (status.equals(STATISTICS_RESPONSE_STATUS_OK)) {
        log.info("Successfully reported the statistics to the server; writing out the heartbeat to stats file.");
        // Only an OK status records the heartbeat.
        licenseIntegration.writeHeartbeat();
      } else if (status.equals(STATISTICS_RESPONSE_STATUS_INVALID)) {
        log.warn("Failed to report statistics to myJRebel server -- the server did not understand our request or held it invalid!");
      } else if (status.equals(STATISTICS_RESPONSE_STATUS_USER_NOT_FOUND)) {
        log.warn("Failed to report statistics to myJRebel server -- the server did not recognize this authentication token!");
      } else {
        log.warn("Unexpected response from myJRebel server: {}", status);
      }
    } catch (IOException e) {
      log.error(e);
    } catch (GeneralSecurityException e) {
      log.error(e);
    } finally {
      long time = System.currentTimeMillis() - start;
      log.info("Server rountrip took " + time + "ms");
    }
  }

  /**
   * Returns null when no installation GUID exists or when signing, sending or parsing throws.
   * Otherwise it wraps the parsed reply together with the randomness it sent, even for a non-200
   * status.
   */
  public synchronized static SubscriptionTokenEnvelop retrieveSubscriptionToken(byte[] authenticationToken) {
    log.info("Querying server for subscription token ..");
    final long start = System.currentTimeMillis();

    String host = LicensingConfiguration.myjrebelHostname();
    int port = LicensingConfiguration.myjrebelPort();
    Request req = new Request("https://" + host + ":" + port + "/headless/subscription-token");

    // Eight fresh random bytes on each call; the same Base64 string is sent as a parameter and
    // given to the envelope constructor with the reply.
    byte[] randomnessFromClient = ByteUtil.getRandomByteArray(8);
    String randomnessFromClientString = ByteUtil.bytesToBase64(randomnessFromClient);

    // param: 1. (required) authentication token encoded to base64
    req.param(JSON_KEY_AUTHENTICATION_CODE_BASE64, ByteUtil.bytesToBase64(authenticationToken));

    // param: 2. (required) random 8 bytes encoded to base64
    req.param(JSON_KEY_RANDOMNESS_FROM_CLIENT, randomnessFromClientString);

    // A missing user name becomes the literal text null, and that same text is both signed and
    // sent.
    String userName = LicensingConfiguration.getRebelUser();
    if (userName == null) {
      userName = "null";
    } else {
      userName = UnicodeCharacterUtil.getRidOfWeirdChars(userName);
    }

    String userHome = System.getProperty("user.home", "null");
    // The values are filtered before signing, so the signed string and the sent parameters use
    // identical text.
    userHome = UnicodeCharacterUtil.getRidOfWeirdChars(userHome);

    String installationGUID = GUIDManager.getGUID();
    // Without a GUID nothing is sent, and the caller gets null.
    if (installationGUID == null) {
      log.warn("No installation GUID found! myJRebel licensing will be unavailable!");
      return null;
    }

    try {
      // Signing comes before any of these parameters are added; a signing failure throws
      // RuntimeException, which the catch below turns into a null result.
      byte[] installationStringSignature = getInstallationStringSignature(userName, userHome, installationGUID);

      // param: 3. user name
      req.param(JSON_KEY_USER_NAME, userName);

      // param: 4. user home
      req.param(JSON_KEY_USER_HOME, userHome);

      // param: 6. installation GUID
      req.param(JSON_KEY_INSTALLATION_GUID, installationGUID);

      // param: 5. (required) RSA signature of installation / user information
      req.param(JSON_KEY_INSTALLATION_STRING_SIGNATURE, ByteUtil.bytesToBase64(installationStringSignature));

      // The host is shown to the user only when its address has been overridden in configuration.
      if (LicensingConfiguration.hasOverriddenMyJRebelAddress()) {
        log.infoEcho("Contacting myJRebel server at " + host + " ..");
      } else {
        log.infoEcho("Contacting myJRebel server ..");
      }
      log.info("Sending HTTPS request to the server [ " + req.urlWithoutParams().toExternalForm() + " ]");
      Http http = Http.withNoProxyStrategy();
      http.getProvider().setVerifyHostnames(true);

      Response response = http.get(req);

      // A non-200 status is only logged; the body is still parsed and passed to the envelope.
      if (response.statusCode != 200) {
        log.warn("HTTP GET failed with: {}",response.statusCode);
      } else {
        log.info("Request complete, status-code is {}", response.statusCode);
      }
      JSONObject jsonEnvelopData = (JSONObject) JSONValue.parse(response.body);

      SubscriptionTokenEnvelop token = new SubscriptionTokenEnvelop(jsonEnvelopData, randomnessFromClientString);

      return token;
    } catch (Exception e) {
      log.error("HTTPS communication failed!", e);
    } finally {
      // Runs on success and on failure, logging the roundtrip at trace level.
      long roundtripTime = System.currentTimeMillis() - start;
      log.trace("myJRebel roundtrip took {}ms; releasing connection", roundtripTime);
    }
    // Reached only after the catch block has logged an exception.
    return null;
  }

  /**
   * Given the params, will generate & return the RSA signature of <b>installation string</b>
   *
   * @param userName       the user name
   * @param userHome       the user home directory
   * @param installationId the GUID
   */
  public static byte[] getInstallationStringSignature(String userName, String userHome, String installationId) {
    // For user dev, home /home/dev and GUID g1, the text signed is dev;/home/dev;g1.
    String stringToSign = getStringToSign(userName, userHome, installationId);
    log.info("Installation string to be signed: " + stringToSign);
    // getBytes uses the platform default charset, so non-ASCII characters are encoded according to
    // the machine's settings.
    return InstallationGUIDPrivateKey.generateSignature(stringToSign.getBytes());
  }

  /**
   * @param userName       the user name
   * @param userHome       the user home directory
   * @param installationId the GUID
   */
  public static String getStringToSign(String userName, String userHome, String installationId) {
    // Fields are joined with semicolons and no escaping, so a semicolon inside a field cannot be
    // told apart from a separator.
    return userName + ";" + userHome + ";" + installationId;
  }

}
