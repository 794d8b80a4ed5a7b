package com.talnolio.javarebel.profile;

/**
 * Gives the value of a configuration property, or null when it is not set.
 */
public interface PropertyResolver {

  /**
   * Callers must handle null, which means the key is not set.
   */
  String getProperty(String key);

}
