// Stand-in for the host platform (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package com.intellij.util.net;

/**
 * The IDE's HTTP proxy settings. The stand-in has no settings page for them: they start as "no
 * proxy" and are kept in memory.
 */
public class HttpConfigurable {

  private static final HttpConfigurable INSTANCE = new HttpConfigurable();

  public boolean USE_HTTP_PROXY;
  public String PROXY_HOST;
  public int PROXY_PORT = 80;
  public boolean KEEP_PROXY_PASSWORD;
  public String PROXY_LOGIN;
  private String proxyPassword;

  public static HttpConfigurable getInstance() {
    return INSTANCE;
  }

  public String getPlainProxyPassword() {
    return proxyPassword;
  }
}
