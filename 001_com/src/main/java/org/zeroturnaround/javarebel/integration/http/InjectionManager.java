package org.zeroturnaround.javarebel.integration.http;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

/**
 * Puts a piece of markup into a byte stream right before its first closing body tag (any case),
 * one byte at a time. While the bytes may still turn into the tag they are held back.
 */
public class InjectionManager {

  private static final byte[] TAG = { '<', '/', 'b', 'o', 'd', 'y', '>' };

  private final byte[] injection;
  private final ByteArrayOutputStream held = new ByteArrayOutputStream();
  private boolean injected;

  public InjectionManager(String injection) {
    try {
      this.injection = ("\n" + injection + "\n").getBytes("UTF-8");
    }
    catch (UnsupportedEncodingException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * @return the bytes to write now: null while bytes are held back; the held bytes and this one
   *         when the tag did not follow; the markup and then the tag when it did
   */
  public byte[] write(int b) {
    if (injected) {
      return new byte[] { (byte) b };
    }
    if (Character.toLowerCase((char) (b & 0xff)) == TAG[held.size()]) {
      held.write(b);
      if (held.size() < TAG.length) {
        return null;
      }
      injected = true;
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      out.write(injection, 0, injection.length);
      out.write(held.toByteArray(), 0, held.size());
      held.reset();
      return out.toByteArray();
    }
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    out.write(held.toByteArray(), 0, held.size());
    held.reset();
    if (b == '<') {
      held.write(b);
    }
    else {
      out.write(b);
    }
    return out.size() == 0 ? null : out.toByteArray();
  }

}
