/*
 * Keeps an RSA private key as a base64 PKCS#8 string, decoded once when the class loads, and uses
 * it to sign byte arrays with SHA1withRSA. Both methods pass the same BouncyCastle provider
 * instance to getInstance directly, so the provider does not need to be registered globally.
 */
package com.talnolio.javarebel.licensing.licserver2;

import com.talnolio.javarebel.licensing.util.ByteUtil;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.zeroturnaround.javarebel.Logger;
import org.zeroturnaround.javarebel.LoggerFactory;

public class JRebelToLicenseServer2PrivateKey {

  private static final Logger log = LoggerFactory.getLogger("Licensing-LS2");

  private static final String privateKeyBase64 = "PRIVATE_KEY_BASE64_PLACEHOLDER";

  private final static byte[] privateKeyBytes = ByteUtil.base64ToBytes(privateKeyBase64);

  private static BouncyCastleProvider bcp = new BouncyCastleProvider();

  /**
   * Builds a fresh key object on each call from the shared decoded bytes; if the bytes are not a
   * valid PKCS#8 RSA key, it logs the problem and returns null.
   */
  public final static PrivateKey getPrivateKey() {
    PKCS8EncodedKeySpec privSpec = new PKCS8EncodedKeySpec(privateKeyBytes);
    try {
      return KeyFactory.getInstance("RSA", bcp).generatePrivate(privSpec);
    } catch (NoSuchAlgorithmException e) {
      log.error("RSA algorithm doesn't exist? What?", e);
    } catch (InvalidKeySpecException e) {
      log.error("License server private key seems to be corrupted!", e);
    }
    return null;
  }

  /**
   * Callers get either a signature or a RuntimeException that wraps the GeneralSecurityException,
   * never null.
   */
  public static byte[] generateSignature(byte[] data) {
    try {
      Signature sig = Signature.getInstance("SHA1withRSA", bcp);
      sig.initSign(getPrivateKey());
      sig.update(data);
      return sig.sign();
    } catch (GeneralSecurityException e) {
      log.error("Something went wrong with signing installation information!", e);
      throw new RuntimeException("Exception while generating signature for installation information!", e);
    }
  }

}
