package org.zeroturnaround.http;

/**
 * A proxy host and port, with the user and password when the proxy asks for them (user null: no
 * authentication).
 */
public class ProxySettings {

  public final String proxyHost;

  public final int proxyPort;

  public final String proxyUser;

  public final char[] proxyPassword;

  public ProxySettings(String proxyHost, int proxyPort, String proxyUser, char[] proxyPassword) {
    this.proxyHost = proxyHost;
    this.proxyPort = proxyPort;
    this.proxyUser = proxyUser;
    // The array is stored, not copied, so clearing the caller's array also clears this field.
    this.proxyPassword = proxyPassword;
  }

}
