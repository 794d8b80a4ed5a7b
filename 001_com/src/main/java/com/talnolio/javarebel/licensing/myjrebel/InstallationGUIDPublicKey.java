package com.talnolio.javarebel.licensing.myjrebel;

import java.io.IOException;

import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.params.RSAKeyParameters;
import org.bouncycastle.crypto.signers.RSADigestSigner;
import org.bouncycastle.crypto.util.PublicKeyFactory;

public class InstallationGUIDPublicKey {

  // placeholder: X.509-encoded RSA public key bytes
  private static final byte[] PUB_KEY_BYTES = new byte[]{};

  /**
   * The key is parsed again on every call; a parse failure is rethrown unchecked rather than
   * returned as null.
   */
  public final static RSAKeyParameters getPublicKey() {
    try {
      return (RSAKeyParameters) PublicKeyFactory.createKey(PUB_KEY_BYTES);
    } catch (IOException e) {
      throw new RuntimeException(e); // shouldn't happen really if key works
    }
  }

  /**
   * @param plainText plaintext
   * @param signature plaintext's signature which we're validating against
   * @return true if signature is a valid signature for plaintext.
   */
  public static boolean validateSignature(String plainText, byte[] signature) {
    // Uses the default charset, the same encoding the signing side uses for the installation
    // string.
    return validateSignature(plainText.getBytes(), signature);
  }

  public static boolean validateSignature(byte[] plainText, byte[] signature) {
    // SHA-1 digest with PKCS#1 digest info, the counterpart of SHA1withRSA on the signing side.
    RSADigestSigner signer = new RSADigestSigner(new SHA1Digest());
    // false puts the signer in verification mode.
    signer.init(false, getPublicKey());

    signer.update(plainText, 0, plainText.length);
    return signer.verifySignature(signature);
  }

}
