/*
 * Keeps a signed offline license token in preferences and checks it. The token is a JSON object
 * whose fields are byte lists written as bracketed, comma-separated numbers, which
 * stringToByteArray decodes. All three public methods go through validateOfflineToken, which
 * returns the expiry as a Calendar, or null on any rejection or exception, so callers treat null
 * as invalid. A token passes only if it is persistent, lies inside its time window, spans at most
 * 15 days, and carries an RSA/SHA-1 signature from the license server key over the rebel user, a
 * SHA-1 hash of user.home and the token fields.
 */
package com.talnolio.javarebel.licensing.licserver;

import com.talnolio.javarebel.conf.LicensingConfiguration;
import com.talnolio.javarebel.preferences.PreferencesUtil;
import com.talnolio.jrebel.apache.commons.codec.digest.DigestUtils;
import com.talnolio.licensing.LicenseServerPublicKey;

import java.util.Calendar;

import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.params.RSAKeyParameters;
import org.bouncycastle.crypto.signers.RSADigestSigner;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.zeroturnaround.javarebel.Logger;
import org.zeroturnaround.javarebel.LoggerFactory;

public class OfflineTokenUtil {
  private static final Logger log = LoggerFactory.getLogger("Licensing-LS1");

  public static final int MAX_OFFLINE_VALIDITY = 30 * 12;

  /**
   * Validates the given token and if valid then saves it.
   * @return true if the token is valid and was saved.
   */
  public static boolean saveOfflineToken(String data) {
    try {
      // Validating first means an invalid token never overwrites the stored one; any exception,
      // including one from saving, also yields false.
      if (validateOfflineToken(data) == null) {
        return false;
      }
      PreferencesUtil.saveOfflineTokenLS1(data);
      return true;
    } catch (Exception e) {
      // no need for handling here.
      return false;
    }
  }

  public static boolean hasValidOfflineToken() {
    String tokenData = PreferencesUtil.loadOfflineTokenLS1();
    boolean valid = validateOfflineToken(tokenData) != null;
    // A missing token (null) just gives false, while a stored token that fails, including one that
    // has merely expired, is deleted.
    if (!valid && tokenData != null) {
      // there was an existing but invalid token
      // delete it
      PreferencesUtil.deleteOfflineTokenLS1();
    }
    return valid;
  }

  /**
   * Returns null for a missing or invalid token, but unlike hasValidOfflineToken it leaves an
   * invalid stored token in place.
   */
  public static Calendar getOfflineTokenValidUntil() {
    String tokenData = PreferencesUtil.loadOfflineTokenLS1();
    return validateOfflineToken(tokenData);
  }

  private static Calendar validateOfflineToken(String responseBody) {
    if (responseBody == null) {
      return null;
    }

    try {
      JSONObject obj = (JSONObject) JSONValue.parse(responseBody);
      // A missing status key makes get return null and toString throw, which the catch below turns
      // into null; bytes become text with the platform default charset.
      String status = new String(stringToByteArray(obj.get("status").toString()));
      Object tmpTVP = obj.get("tokenValidityPeriod");
      String tokenValidityPeriod = tmpTVP == null ? null : new String(stringToByteArray(tmpTVP.toString()));
      // Only the presence of the key matters, not its value; since non-persistent tokens are
      // rejected here, the persistent segment is always part of the signed string below.
      boolean persistent = obj.get("persistent") != null;
      if (!persistent) {
        return null;
      }
      long validFrom = Long.parseLong(new String(stringToByteArray(obj.get("validFrom").toString())));
      long validUntil = Long.parseLong(new String(stringToByteArray(obj.get("validUntil").toString())));
      long now = System.currentTimeMillis();
      // Both bounds are inclusive: now equal to validFrom or validUntil still passes.
      if (now < validFrom || validUntil < now) {
        return null;
      }

      // at most 15 days of validity
      if (validUntil > validFrom + 1296000000L) {
        return null;
      }

      byte[] signature = stringToByteArray(obj.get("signature").toString());

      String userHome = System.getProperty("user.home", "user.home not found");
      String hash = DigestUtils.shaHex(userHome);

      // Fields and ";" separators must match the server's signed text byte for byte; the
      // validity-period segment is left out when the key is absent, e.g.
      // "U;H;S;persistent;1000;2000;".
      String wasSigned = LicensingConfiguration.getRebelUser() + ";"
        + hash + ";"
        + status + ";"
        + (tokenValidityPeriod == null ? "" : tokenValidityPeriod + ";")
        + (persistent ? "persistent;" + validFrom + ";" + validUntil + ";" : "");

      log.info("Signing data: {}", wasSigned);

      RSADigestSigner sig = new RSADigestSigner(new SHA1Digest());
      RSAKeyParameters pubKey = LicenseServerPublicKey.getPublicKey();
      sig.init(false, pubKey);
      sig.update(wasSigned.getBytes(), 0, wasSigned.getBytes().length);

      if (!sig.verifySignature(signature)) {
        return null;
      }

      Calendar validUntilTime = Calendar.getInstance();
      validUntilTime.setTimeInMillis(validUntil);
      return validUntilTime;

    } catch (Exception e) {
      return null;
    }
  }

  /**
   * Turns "[1,-2,3]" into {1, -2, 3}; null gives an empty array, and an element that is not a byte
   * is logged and left as 0 in its slot.
   */
  private static byte[] stringToByteArray(String input) {
    if (input == null) {
      return new byte[0];
    }

    if (input.startsWith("[")) {
      input = input.substring(1);
    }
    if (input.endsWith("]")) {
      input = input.substring(0, input.length() - 1);
    }

    // Byte.parseByte does not trim, so a list written as "1, 2" fails on " 2".
    String[] elems = input.split(",");
    byte[] result = new byte[elems.length];

    for (int i = 0; i < elems.length; i++) {
      try {
        result[i] = Byte.parseByte(elems[i]);
      } catch (NumberFormatException e) {
        log.warn("Unable to parse JSON byte array. Invalid element " + elems[i]);
        log.warn("Input string was " + input);
      }
    }

    return result;
  }
}
