package com.talnolio.serversetup.investigator.assertions;

public final class Assertion {

  private Assertion() {
  }

  public static void notNull(Object o) {
    if (o == null) {
      throw new IllegalArgumentException("Argument must not be null");
    }
  }

  public static void notNulls(Object... objects) {
    // Also rejects a null array passed in place of the varargs, e.g. notNulls((Object[]) null).
    notNull(objects);
    for (Object o : objects) {
      notNull(o);
    }
  }
}
