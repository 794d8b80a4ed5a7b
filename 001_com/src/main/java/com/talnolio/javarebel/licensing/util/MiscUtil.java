/*
 * Sleeps the current thread, rethrowing an interruption as an unchecked RuntimeException.
 */
package com.talnolio.javarebel.licensing.util;

public class MiscUtil {

  public static void sleep(long millis) {
    try {
       Thread.sleep(millis);
    }
    catch (InterruptedException e) {
      throw new RuntimeException("failed to sleep", e);
    }
  }
}
