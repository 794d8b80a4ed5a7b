package com.talnolio.javarebel.licensing.util;

import com.talnolio.jrebel.apache.commons.codec.binary.Base64;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class ByteUtil {

  /**
   * Licence data is a map of strings, dates and numbers; nothing else is read back.
   */
  private static final Set<String> LICENSE_DATA_CLASSES = new HashSet<String>(Arrays.asList(
      HashMap.class.getName(), String.class.getName(), Date.class.getName(), Number.class.getName(),
      Integer.class.getName(), Long.class.getName(), Boolean.class.getName()));

  private static final SecureRandom random = new SecureRandom();

  public static String generateGUID() {
    // A random (version 4) UUID in its 36-character form.
    return UUID.randomUUID().toString();
  }

  public static Object readObject(byte[] data) throws IOException, ClassNotFoundException {
    // Only the listed classes are resolved. Any other class, or a dynamic proxy, throws
    // InvalidClassException before it is loaded, so no other type is ever instantiated from
    // licence data.
    ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(data)) {
      @Override
      protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
        if (!LICENSE_DATA_CLASSES.contains(desc.getName())) {
          throw new InvalidClassException(desc.getName(), "Unexpected class in license data");
        }
        return super.resolveClass(desc);
      }

      @Override
      protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
        throw new InvalidClassException("Unexpected proxy class in license data");
      }
    };
    try {
      return ois.readObject();
    }
    finally {
      ois.close();
    }
  }

  /**
   * Lenient: characters outside the Base64 alphabet are skipped, and nothing is thrown (key
   * holders decode in their static initializers).
   */
  public static byte[] base64ToBytes(String base64) {
    return base64 == null ? null : Base64.decodeBase64(base64);
  }

  /**
   * One line, no line breaks (the result goes into signed strings and request parameters).
   */
  public static String bytesToBase64(byte[] bytes) {
    return bytes == null ? null : Base64.encodeBase64String(bytes);
  }

  public static byte[] getRandomByteArray(int length) {
    // A negative length throws NegativeArraySizeException, and zero gives an empty array. The
    // SecureRandom is shared by all callers.
    byte[] result = new byte[length];
    random.nextBytes(result);
    return result;
  }
}
