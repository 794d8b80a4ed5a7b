package org.zeroturnaround.javarebel;

/**
 * The agent's settings: system properties first, then the jrebel.properties in use.
 */
public interface Configuration {

  String getProperty(String key);

}
