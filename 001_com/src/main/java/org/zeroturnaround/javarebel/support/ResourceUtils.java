package org.zeroturnaround.javarebel.support;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;

/**
 * Helpers for resource URLs, with failures as RuntimeException.
 */
public class ResourceUtils {

  private static final String JAR_SEPARATOR = "!/";

  /**
   * A URL that points into a jar (jar:, zip:, wsjar: or vfszip:).
   */
  public static boolean isJarURL(URL url) {
    String protocol = url.getProtocol();
    return "jar".equals(protocol) || "zip".equals(protocol) || "wsjar".equals(protocol) || "vfszip".equals(protocol);
  }

  /**
   * The URL of the jar file itself: jar:file:/a/b.jar!/c/D.class gives file:/a/b.jar.
   */
  public static URL extractJarFileURL(URL jarUrl) {
    String file = jarUrl.getFile();
    // Only the first separator counts: a.jar!/b.jar!/C gives a.jar.
    int separator = file.indexOf(JAR_SEPARATOR);
    // Without a separator, the whole file part is taken as the jar.
    String jarFile = separator == -1 ? file : file.substring(0, separator);
    try {
      return new URL(jarFile);
    }
    catch (MalformedURLException e) {
      // not a URL inside: a plain path
      try {
        // A relative path gets a leading slash: c:/x.jar, refused above as an unknown protocol,
        // becomes file:/c:/x.jar.
        return new URL("file:" + (jarFile.startsWith("/") ? "" : "/") + jarFile);
      }
      catch (MalformedURLException e2) {
        throw new RuntimeException(e2);
      }
    }
  }

  /**
   * The file a file: URL names.
   */
  public static File getFile(URL url) {
    if (!"file".equals(url.getProtocol())) {
      throw new IllegalArgumentException(url + " does not name a file in the file system");
    }
    try {
      return new File(url.toURI());
    }
    catch (URISyntaxException e) {
      // toURI fails on characters that are not escaped, such as spaces. The raw path is used then,
      // without decoding.
      return new File(url.getFile());
    }
  }

}
