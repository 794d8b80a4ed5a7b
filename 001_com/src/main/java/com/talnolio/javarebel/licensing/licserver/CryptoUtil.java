/*
 * Verifies RSA signatures made over a SHA-1 digest of a string's bytes. The key comes from
 * LicenseServerPublicKey for the two fixed-key methods, or from the caller. Those two methods turn
 * an IOException from key loading into a false result and otherwise return what validateSignature
 * returns.
 */
package com.talnolio.javarebel.licensing.licserver;

import com.talnolio.licensing.LicenseServerPublicKey;

import java.io.IOException;

import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.params.RSAKeyParameters;
import org.bouncycastle.crypto.signers.RSADigestSigner;

public class CryptoUtil {

  /**
   * Validates the signature against the license server public key.
   */
  public static boolean validateLicenseServerSignature(String plaintext, byte[] signature) {

    // An IOException while the key is loaded counts as a failed check, so the caller sees only
    // true or false.
    try {
      RSAKeyParameters pubKey = LicenseServerPublicKey.getPublicKey();

      return validateSignature(plaintext, signature, pubKey);

    } catch (IOException e) {
      return false;
    }

  }

  public static boolean validateMyJRebelSignature(String plaintext, byte[] signature) {

    try {
      RSAKeyParameters pubKey = LicenseServerPublicKey.getMyJRebelPublicKey();

      return validateSignature(plaintext, signature, pubKey);

    } catch (IOException e) {
      return false;
    }

  }

  public static boolean validateSignature(String plaintext, byte[] signature, RSAKeyParameters pubKey) {
    RSADigestSigner signer = new RSADigestSigner(new SHA1Digest());
    // Passing false to init puts the signer in verification mode with the public key.
    signer.init(false, pubKey);
    // getBytes uses the platform default charset, so for non-ASCII text the digested bytes depend
    // on that charset.
    signer.update(plaintext.getBytes(), 0, plaintext.getBytes().length);
    return signer.verifySignature(signature);
  }
  
}
