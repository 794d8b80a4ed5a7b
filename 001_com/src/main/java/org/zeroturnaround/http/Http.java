/*
 * Wraps an HttpProvider chosen by proxy strategy and forwards each GET, POST or DELETE to its
 * executeRequest with the method name as a string. The static factories pick the transport: the
 * "basic" and "none" strategies use the Apache-based client, with or without a JVM proxy lookup,
 * while "native" uses the URL-connection provider.
 */
package org.zeroturnaround.http;

import java.io.IOException;
import java.security.GeneralSecurityException;

import org.zeroturnaround.http.apache.HttpClientProvider;
import org.zeroturnaround.http.standard.HttpUrlConnectionProvider;

public class Http {

  private final HttpProvider provider;

  public static final String STRATEGY_NATIVE_PROXY = "native";
  public static final String STRATEGY_BASIC_PROXY = "basic";
  public static final String STRATEGY_NO_PROXY = "none";

  public Http(HttpProvider provider) {
    this.provider = provider;
  }

  public static Http withBasicProxyStrategy() {
    return new Http(new HttpClientProvider(new JVMProxyProvider()));
  }

  public static Http withOSProxyStrategy() {
    return new Http(new HttpUrlConnectionProvider());
  }

  public static Http withNoProxyStrategy() {
    return new Http(new HttpClientProvider(null));
  }

  /**
   * Maps a strategy string to its factory. The constant is the receiver of equals, so a null
   * strategy falls through to the IllegalArgumentException like any unknown value. Matching is
   * case-sensitive, so "Basic" is rejected.
   */
  public static Http withStrategy(String strategy) {
    if (STRATEGY_NATIVE_PROXY.equals(strategy)) {
      return withOSProxyStrategy();
    }
    if (STRATEGY_BASIC_PROXY.equals(strategy)) {
      return withBasicProxyStrategy();
    }
    if (STRATEGY_NO_PROXY.equals(strategy)) {
      return withNoProxyStrategy();
    }
    throw new IllegalArgumentException("Unsupported proxy strategy '" + strategy + "'.");
  }

  public HttpProvider getProvider() {
    return provider;
  }

  /**
   * Each call reuses the one provider given at construction; where the parameters go depends on
   * the method, as Request.urlFor shows.
   */
  public Response get(Request request) throws IOException, GeneralSecurityException {
    return provider.executeRequest("GET", request);
  }

  public Response post(Request request) throws IOException, GeneralSecurityException {
    return provider.executeRequest("POST", request);
  }

  public Response delete(Request request) throws IOException, GeneralSecurityException {
    return provider.executeRequest("DELETE", request);
  }

}
