package org.zeroturnaround.javarebel.integration.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.net.URL;

public class ResourceUtil {

  /**
   * Opens the resource without the URL connection cache, so a jar that changed on disk is read
   * afresh.
   */
  public static InputStream asInputStream(URL url) throws IOException {
    URLConnection connection = url.openConnection();
    // Must come before getInputStream, since URLConnection refuses the change once connected.
    connection.setUseCaches(false);
    return connection.getInputStream();
  }

}
