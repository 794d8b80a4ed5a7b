/*
 * Adapts a ZTTrustStrategy to the bundled Apache TrustStrategy interface so HttpClientProvider can
 * hand it to its SSLSocketFactory. Every trust decision, including any thrown
 * CertificateException, comes from the wrapped object.
 */
package org.zeroturnaround.http.apache;

import com.talnolio.bundled.org.apache.http.conn.ssl.TrustStrategy;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import org.zeroturnaround.http.ZTTrustStrategy;

public class TrustStrategyWrapper implements TrustStrategy {

  private final ZTTrustStrategy trustStrategy;

  public TrustStrategyWrapper(ZTTrustStrategy trustStrategy) {
    this.trustStrategy = trustStrategy;
  }

  public boolean isTrusted(X509Certificate[] chain, String authType)
    throws CertificateException {
    return trustStrategy.isTrusted(chain, authType);
  }

}
