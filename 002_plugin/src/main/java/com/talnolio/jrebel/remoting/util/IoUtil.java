package com.talnolio.jrebel.remoting.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.bouncycastle.util.encoders.Hex;

public class IoUtil {

  /**
   * The bytes of a hex string; throws on null or bad hex.
   */
  public static byte[] fromHex(String hex) {
    return Hex.decode(hex);
  }

  public static byte[] readBytes(File file) throws IOException {
    // The file is closed even when reading fails.
    InputStream in = new FileInputStream(file);
    try {
      return readBytes(in);
    } finally {
      in.close();
    }
  }

  public static byte[] readBytes(InputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // Reads to the end in 8 KiB chunks and holds the whole content in memory.
    byte[] buffer = new byte[8192];
    for (int n; (n = in.read(buffer)) != -1;) {
      out.write(buffer, 0, n);
    }
    return out.toByteArray();
  }
}
