package org.zeroturnaround.http;

import java.io.IOException;
import java.security.GeneralSecurityException;

/**
 * Carries out HTTP requests for Http.
 */
public interface HttpProvider {

  /**
   * @param requestMethod GET, POST (parameters as a form body) or DELETE
   */
  Response executeRequest(String requestMethod, Request request) throws IOException, GeneralSecurityException;

  /**
   * With false, https accepts a certificate whatever host name it names.
   */
  void setVerifyHostnames(boolean value);

  /**
   * Decides which server certificates https trusts, instead of the JVM's trust store.
   */
  void setTrustStrategy(ZTTrustStrategy trustStrategy) throws GeneralSecurityException;

}
