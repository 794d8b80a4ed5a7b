package com.talnolio.javarebel.idea.plugin;

import java.io.File;
import java.net.URISyntaxException;

/**
 * The agent jar shipped with the plug-in: jrebel.jar in the folder that holds the plug-in's jar.
 */
public class EmbeddedJRebelPath {

  public static String getRebelPath() {
    File plugin;
    try {
      plugin = new File(EmbeddedJRebelPath.class.getProtectionDomain().getCodeSource().getLocation().toURI());
    } catch (URISyntaxException e) {
      plugin = new File(EmbeddedJRebelPath.class.getProtectionDomain().getCodeSource().getLocation().getPath());
    }
    return new File(plugin.getParentFile(), "jrebel.jar").getAbsolutePath();
  }
}
