package org.zeroturnaround.javarebel.integration.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Stream and file helpers whose I/O failures come out as RuntimeException.
 */
public class IoUtil {

  public static byte[] getBytesAndClose(InputStream in) {
    try {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buf = new byte[8192];
      for (int n; (n = in.read(buf)) != -1;) {
        out.write(buf, 0, n);
      }
      return out.toByteArray();
    }
    catch (IOException e) {
      throw new RuntimeException(e);
    }
    finally {
      try {
        in.close();
      }
      catch (IOException ignored) {
      }
    }
  }

  public static URL getURL(File file) {
    try {
      return file.toURI().toURL();
    }
    catch (MalformedURLException e) {
      throw new RuntimeException(e);
    }
  }

  public static InputStream getInputStream(File file) {
    try {
      return new FileInputStream(file);
    }
    catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  public static byte[] getBytes(File file) {
    return getBytesAndClose(getInputStream(file));
  }

}
