package org.zeroturnaround.http;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

/**
 * Decides whether a server's certificate chain is trusted.
 */
public interface ZTTrustStrategy {

  /**
   * Trusts every certificate.
   */
  ZTTrustStrategy TRUST_ALL = new ZTTrustStrategy() {
    public boolean isTrusted(X509Certificate[] chain, String authType) {
      return true;
    }

    public KeyStore getTrustStore() {
      // Without a trust store, isTrusted alone decides.
      return null;
    }
  };

  /**
   * Throwing CertificateException rejects the chain.
   */
  boolean isTrusted(X509Certificate[] chain, String authType) throws CertificateException;

  /**
   * The key store that holds the trusted certificates, or null for none.
   */
  KeyStore getTrustStore();

}
