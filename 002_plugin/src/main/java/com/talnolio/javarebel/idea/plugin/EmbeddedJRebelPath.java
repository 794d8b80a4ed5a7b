package com.talnolio.javarebel.idea.plugin;

import java.io.File;

/**
 * The agent jar shipped with the plug-in: jrebel.jar in the folder that holds the plug-in's jar.
 */
public class EmbeddedJRebelPath {

  public static String getRebelPath() {
    File plugin = new File(EmbeddedJRebelPath.class.getProtectionDomain().getCodeSource().getLocation().getPath());
    return new File(plugin.getParentFile(), "jrebel.jar").getAbsolutePath();
  }
}
