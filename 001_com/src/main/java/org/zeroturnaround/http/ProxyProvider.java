package org.zeroturnaround.http;

import java.net.URL;

/**
 * Gives the proxy to use for a URL, or null to connect directly.
 */
public interface ProxyProvider {

  ProxySettings getProxyFor(URL url);

}
