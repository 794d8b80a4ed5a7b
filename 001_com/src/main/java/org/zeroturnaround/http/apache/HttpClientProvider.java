/*
 * Sends one request through a freshly built Apache HttpClient on every call. It registers socket
 * factories for the URL's scheme, wraps them in a single-connection manager, applies the timeout
 * and any proxy, and then dispatches on the method name. executeHttpMethod reads the whole body as
 * UTF-8 and shuts the connection manager down afterwards, so no client or connection outlives the
 * call. The two setters change how later HTTPS calls check certificates and host names, and they
 * are the only state shared between calls.
 */
package org.zeroturnaround.http.apache;

import com.talnolio.bundled.org.apache.http.HttpHost;
import com.talnolio.bundled.org.apache.http.HttpResponse;
import com.talnolio.bundled.org.apache.http.auth.AuthScope;
import com.talnolio.bundled.org.apache.http.auth.UsernamePasswordCredentials;
import com.talnolio.bundled.org.apache.http.client.ClientProtocolException;
import com.talnolio.bundled.org.apache.http.client.HttpClient;
import com.talnolio.bundled.org.apache.http.client.methods.HttpDelete;
import com.talnolio.bundled.org.apache.http.client.methods.HttpGet;
import com.talnolio.bundled.org.apache.http.client.methods.HttpPost;
import com.talnolio.bundled.org.apache.http.client.methods.HttpUriRequest;
import com.talnolio.bundled.org.apache.http.conn.scheme.PlainSocketFactory;
import com.talnolio.bundled.org.apache.http.conn.scheme.Scheme;
import com.talnolio.bundled.org.apache.http.conn.scheme.SchemeRegistry;
import com.talnolio.bundled.org.apache.http.conn.ssl.SSLSocketFactory;
import com.talnolio.bundled.org.apache.http.conn.ssl.TrustStrategy;
import com.talnolio.bundled.org.apache.http.conn.ssl.X509HostnameVerifier;
import com.talnolio.bundled.org.apache.http.entity.StringEntity;
import com.talnolio.bundled.org.apache.http.impl.client.DefaultHttpClient;
import com.talnolio.bundled.org.apache.http.impl.conn.SingleClientConnManager;
import com.talnolio.bundled.org.apache.http.params.HttpConnectionParams;
import com.talnolio.bundled.org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.net.URL;
import java.security.GeneralSecurityException;

import org.zeroturnaround.http.HttpConstants;
import org.zeroturnaround.http.HttpProvider;
import org.zeroturnaround.http.ProxyProvider;
import org.zeroturnaround.http.ProxySettings;
import org.zeroturnaround.http.Request;
import org.zeroturnaround.http.Response;
import org.zeroturnaround.http.ZTTrustStrategy;

public class HttpClientProvider implements HttpProvider, HttpConstants {

  private boolean verifyHostnames = true;
  private TrustStrategy trustStrategy = null; // System provided trust strategy

  /**
   * May be null, as the no-proxy factory in Http passes; in that case no proxy route is set on the
   * client.
   */
  private final ProxyProvider proxyProvider;

  public HttpClientProvider(ProxyProvider proxyProvider) {
    this.proxyProvider = proxyProvider;
  }

  public Response executeRequest(String requestMethod, Request request) throws IOException, GeneralSecurityException  {
    // For POST this is the bare URL; its parameters are sent as the body further down.
    URL url = request.urlFor(requestMethod);

    // The http scheme on port 80 is always registered, while the https scheme on 443 is registered
    // only when the URL itself is https.
    SchemeRegistry registry = new SchemeRegistry();
    registry.register(new Scheme("http", 80, PlainSocketFactory.getSocketFactory()));
    if ("https".equals(url.getProtocol())) {
      // The library's default SSL factory is kept unless a setter has changed host name checking
      // or supplied a trust strategy; in that case a factory is built from both settings.
      if (needsCustomSocketFactory()) {
        X509HostnameVerifier hostnameVerifier = verifyHostnames ? SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER : SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER;
        registry.register(new Scheme("https", 443, new SSLSocketFactory(trustStrategy, hostnameVerifier)));
      } else {
        registry.register(new Scheme("https", 443, SSLSocketFactory.getSocketFactory()));
      }
    }
    // A single-connection manager is enough because each client sends exactly one request and is
    // then discarded.
    SingleClientConnManager connectionManager = new SingleClientConnManager(registry);

    DefaultHttpClient httpClient = new Java14DefaultHttpClient(connectionManager);
    // The same value, in milliseconds, bounds both establishing the connection and waiting for
    // data on the socket.
    if (request.getTimeout() != null) {
      HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), request.getTimeout());
      HttpConnectionParams.setSoTimeout(httpClient.getParams(), request.getTimeout());
    }

    if (proxyProvider != null) {
      ProxySettings proxy = proxyProvider.getProxyFor(url);
      if (proxy != null) { // other than System or None
        // Sets a fixed proxy route for this client only. Credentials are scoped to that proxy's
        // host and port and are added only when a user name is given.
        httpClient.getParams().setParameter("http.route.default-proxy", new HttpHost(proxy.proxyHost, proxy.proxyPort));
        if (proxy.proxyUser != null) {
          httpClient.getCredentialsProvider().setCredentials(new AuthScope(proxy.proxyHost, proxy.proxyPort),
              new UsernamePasswordCredentials(proxy.proxyUser, new String(proxy.proxyPassword)));
        }
      }
    }

    if ("GET".equals(requestMethod)) {
      HttpGet method = new HttpGet(url.toExternalForm());
      return executeHttpMethod(httpClient, method);
    } else if ("DELETE".equals(requestMethod)) {
      HttpDelete method = new HttpDelete(url.toExternalForm());
      return executeHttpMethod(httpClient, method);
    } else if ("POST".equals(requestMethod)) {
      // Parameters go in the body as form data with the matching content type, which is why urlFor
      // left them out of the URL.
      HttpPost method = new HttpPost(url.toExternalForm());
      method.setHeader("Content-Type", "application/x-www-form-urlencoded");
      method.setEntity(new StringEntity(request.urlEncodedParams()));
      return executeHttpMethod(httpClient, method);
    }
    // Reached for any method other than the three above, after the client has already been set up.
    throw new UnsupportedOperationException("HTTP Method " + requestMethod + " not implemented.");
  }

  /**
   * A response with no entity yields an empty body. The finally block shuts down the connection
   * manager whether execution, body reading or status lookup fails, which releases the single
   * connection.
   */
  private Response executeHttpMethod(HttpClient client, HttpUriRequest method ) throws ClientProtocolException, IOException {
    try {
      HttpResponse resp = client.execute(method);
      String responseBody = resp.getEntity() == null ? "" : EntityUtils.toString(resp.getEntity(), "UTF-8");
      return new Response(resp.getStatusLine().getStatusCode(), responseBody);
    } finally {
      client.getConnectionManager().shutdown();
    }
  }

  public void setVerifyHostnames(boolean value) {
    this.verifyHostnames = value;
  }

  /**
   * Adapts the project's trust interface to the library's TrustStrategy; once it is set, later
   * HTTPS calls build a custom socket factory.
   */
  public void setTrustStrategy(ZTTrustStrategy trustStrategy) {
    this.trustStrategy = new TrustStrategyWrapper(trustStrategy);
  }

  /**
   * True when a setter has moved away from the defaults of verified host names and the system
   * trust strategy.
   */
  private boolean needsCustomSocketFactory() {
    return !verifyHostnames || trustStrategy != null;
  }

}
