/*
 * Decides whether to trust a TLS server certificate chain. It accepts the chain only when the
 * first certificate's signed part verifies with SHA-1 RSA against the license server public key,
 * so only certificates signed directly by that key pass. If the key cannot be loaded, the error is
 * logged and the chain is rejected.
 */
package com.talnolio.javarebel.licensing.licserver;

import com.talnolio.licensing.LicenseServerPublicKey;

import java.io.IOException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.params.RSAKeyParameters;
import org.bouncycastle.crypto.signers.RSADigestSigner;
import org.zeroturnaround.http.ZTTrustStrategy;
import org.zeroturnaround.javarebel.Logger;
import org.zeroturnaround.javarebel.LoggerFactory;

/**
 * Checks the certificate signature with the license server public key
 */
class ZTX509TrustStrategy implements ZTTrustStrategy {

  private static final Logger log = LoggerFactory.getLogger("Licensing-LS1");

  public boolean isTrusted(X509Certificate chain[], String authType) throws CertificateException {

    RSAKeyParameters pubKey = null;
    try {
      pubKey = LicenseServerPublicKey.getPublicKey();
    } catch (IOException e) {
      log.error(e);
    }

    if (pubKey != null) {

      RSADigestSigner sig = new RSADigestSigner(new SHA1Digest());
      sig.init(false, pubKey);
      // Only chain[0], the server's own certificate, is checked; any issuer certificates later in
      // the array are ignored.
      byte[] sigBytes = chain[0].getTBSCertificate();
      sig.update(sigBytes, 0, sigBytes.length);

      boolean valid = sig.verifySignature(chain[0].getSignature());
      if (valid) {
        return true;
      }

    }

    return false;

  }

  public KeyStore getTrustStore() {
    return null;
  }

}
