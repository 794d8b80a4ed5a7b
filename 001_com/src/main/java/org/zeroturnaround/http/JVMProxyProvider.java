package org.zeroturnaround.http;

import java.net.URL;

/**
 * Takes the proxy from the JVM's system properties for the URL's protocol: http.proxyHost and
 * http.proxyPort (https.* for https), and http.proxyUser / http.proxyPassword when the proxy asks
 * for a login. No proxy host set: connect directly.
 */
public class JVMProxyProvider implements ProxyProvider {

  public ProxySettings getProxyFor(URL url) {
    // Every protocol other than https, ftp included, uses the http.* properties.
    String protocol = "https".equals(url.getProtocol()) ? "https" : "http";
    String host = System.getProperty(protocol + ".proxyHost");
    if (host == null || host.length() == 0) {
      return null;
    }
    // A missing or non-numeric port falls back to 443 for https and 80 otherwise.
    int port = Integer.getInteger(protocol + ".proxyPort", "https".equals(protocol) ? 443 : 80).intValue();
    String user = System.getProperty(protocol + ".proxyUser");
    // A missing password becomes an empty array, never null.
    String password = System.getProperty(protocol + ".proxyPassword", "");
    return new ProxySettings(host, port, user, password.toCharArray());
  }

}
