package org.zeroturnaround.jrebel.client.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.zeroturnaround.jrebel.client.common.JRebelCommon;

/**
 * The agent's configuration as the user's jrebel.properties holds it.
 */
public class JRebelConfiguration {

  private static JRebelConfiguration defaultConfiguration;

  private final File file;

  public JRebelConfiguration(File file) {
    this.file = file;
  }

  public static synchronized JRebelConfiguration getDefault() {
    if (defaultConfiguration == null) {
      defaultConfiguration = new JRebelConfiguration(new File(JRebelCommon.getUserHomeDir(), "jrebel.properties"));
    }
    return defaultConfiguration;
  }

  /** The property's value in the file, or null when the file or the key is missing. */
  public String getCustomProperty(String key) {
    Properties properties = new Properties();
    if (file.isFile()) {
      try {
        InputStream in = new FileInputStream(file);
        try {
          properties.load(in);
        } finally {
          in.close();
        }
      } catch (IOException e) {
        return null;
      }
    }
    return properties.getProperty(key);
  }
}
