/*
 * Thin wrapper over the commons-codec Base64 class. Encoding produces chunked output split into
 * lines, returned as an ISO-8859-1 string.
 */
package com.talnolio.javarebel.util;

import com.talnolio.jrebel.apache.commons.codec.binary.StringUtils;

public class Base64
{
  public static String encodeBytes(byte[] source)
  {
    return StringUtils.newStringIso8859_1(com.talnolio.jrebel.apache.commons.codec.binary.Base64.encodeBase64Chunked(source));
  }

  public static byte[] decode(String s)
  {
    return com.talnolio.jrebel.apache.commons.codec.binary.Base64.decodeBase64(s);
  }
}
