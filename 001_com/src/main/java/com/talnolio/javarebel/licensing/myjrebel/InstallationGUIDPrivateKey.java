/*
 * Signs installation data with an RSA private key built from embedded PKCS#8 bytes through the
 * Bouncy Castle provider. generateSignature calls getPrivateKey on every call, so the key is
 * rebuilt each time it signs. getPrivateKey logs a missing algorithm or an unusable key spec and
 * returns null instead of throwing.
 */
package com.talnolio.javarebel.licensing.myjrebel;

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

public class InstallationGUIDPrivateKey {
  private static final Logger log = LoggerFactory.getLogger("Licensing-myJRebel");

  // placeholder: PKCS#8-encoded RSA private key bytes
  private static final byte[] PRIV_KEY_BYTES = new byte[] { };

  /**
   * One shared provider instance is passed directly to both KeyFactory and Signature, so neither
   * lookup depends on providers registered with the JVM.
   */
  private static BouncyCastleProvider bcp = new BouncyCastleProvider();

  public final static PrivateKey getPrivateKey() {
    PKCS8EncodedKeySpec privSpec = new PKCS8EncodedKeySpec(PRIV_KEY_BYTES);

    try {
      KeyFactory kf = KeyFactory.getInstance("RSA", bcp);
      return kf.generatePrivate(privSpec);
    } catch (NoSuchAlgorithmException e) {
      log.error("RSA algorithm doesn't exist? What?", e); // shouldn't happen - bouncy castle should implement RSA
    } catch (InvalidKeySpecException e) {
      log.error("License server private key seems to be corrupted!", e); // shouldn't happen - key corrupted
    }
    return null;
  }

  public static byte[] generateSignature(byte[] data) {
    try {
      // SHA1withRSA hashes the data with SHA-1 and signs the digest with RSA, the same scheme the
      // public-key side checks with RSADigestSigner over SHA1Digest.
      Signature sig = Signature.getInstance("SHA1withRSA", bcp);
      sig.initSign(getPrivateKey());
      sig.update(data);
      return sig.sign();
    } catch (GeneralSecurityException e) {
      log.error("Something went wrong with signing installation information!", e);
      // Every security failure is rethrown unchecked, so callers get either a signature or an
      // exception, never null.
      throw new RuntimeException("Exception while generating signature for installation information!", e);
    }
  }
}
