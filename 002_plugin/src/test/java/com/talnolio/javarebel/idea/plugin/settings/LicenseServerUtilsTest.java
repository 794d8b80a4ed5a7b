package com.talnolio.javarebel.idea.plugin.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.intellij.util.net.HttpConfigurable;
import com.talnolio.javarebel.idea.plugin.PluginHost;

import org.junit.Test;

/**
 * The IDE's proxy passed to the licensing that runs in the IDE: enableProxy sets the JVM's proxy
 * properties from the IDE's settings, disableProxy clears them all again.
 */
public class LicenseServerUtilsTest {

  @Test
  public void proxyPropertiesAreSetAndCleared() throws Exception {
    PluginHost.start();
    HttpConfigurable proxy = HttpConfigurable.getInstance();
    proxy.USE_HTTP_PROXY = true;
    proxy.PROXY_HOST = "proxy.local";
    proxy.PROXY_PORT = 3128;
    // A password is kept along with the login, and the login is expected to reach the username
    // property.
    proxy.KEEP_PROXY_PASSWORD = true;
    proxy.PROXY_LOGIN = "user";

    LicenseServerUtils.enableProxy();
    // One IDE host and port fill the properties for both schemes. The http host and the https port
    // are checked as samples.
    assertEquals("proxy.local", System.getProperty("http.proxyHost"));
    assertEquals("3128", System.getProperty("https.proxyPort"));
    assertEquals("user", System.getProperty("proxy.authentication.username"));

    // disableProxy removes the properties rather than blanking them, so getProperty returns null.
    LicenseServerUtils.disableProxy();
    assertNull(System.getProperty("http.proxyHost"));
    assertNull(System.getProperty("https.proxyPort"));
    assertNull(System.getProperty("proxy.authentication.username"));
  }
}
