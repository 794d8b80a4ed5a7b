package org.zeroturnaround.javarebel.integration.util;

public class MiscUtil {

  /**
   * Class name and identity hash, as Object.toString would give without an override; "null" for
   * null.
   */
  public static String identityToString(Object o) {
    if (o == null) {
      return "null";
    }
    // Uses the identity hash, so an overridden hashCode or toString of o is never called.
    return o.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(o));
  }

}
