package org.zeroturnaround.javarebel;

import java.net.URL;

public class IntegrationFactory {

  private static final Integration INSTANCE = new Integration() {
    public URL findResource(ClassLoader classLoader, String name) {
      return classLoader == null ? ClassLoader.getSystemResource(name) : classLoader.getResource(name);
    }
  };

  public static Integration getInstance() {
    return INSTANCE;
  }

}
