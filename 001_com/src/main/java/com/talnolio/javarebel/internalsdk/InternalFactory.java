/*
 * Creates one Internal object when the class is initialized, by loading and instantiating
 * InternalImpl reflectively; getInstance returns that shared object to every caller.
 */
package com.talnolio.javarebel.internalsdk;

public class InternalFactory {

  private static Internal INSTANCE = newInstance();

  private static Internal newInstance() {
    Internal results;
    try {
      Class klass = Class.forName("com.talnolio.javarebel.internalsdk.InternalImpl");
      results = (Internal) klass.newInstance();
    } catch (Exception e) {
      throw new RuntimeException("Could not initialize internal SDK", e);
    }
    return results;
  }

  public static Internal getInstance() {
    return INSTANCE;
  }

}
