package org.zeroturnaround.javarebel;

import com.talnolio.javarebel.conf.PropertyManager;

public class ConfigurationFactory {

  private static final Configuration INSTANCE = new Configuration() {
    public String getProperty(String key) {
      return PropertyManager.getProperty(key);
    }
  };

  public static Configuration getInstance() {
    return INSTANCE;
  }

}
