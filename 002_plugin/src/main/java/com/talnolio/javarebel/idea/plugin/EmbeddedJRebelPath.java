package com.talnolio.javarebel.idea.plugin;

import java.io.File;

import org.zeroturnaround.javarebel.support.ResourceUtils;

/**
 * The agent jar shipped with the plug-in: jrebel.jar in the folder that holds the plug-in's jar.
 */
public class EmbeddedJRebelPath {

  public static String getRebelPath() {
    // The code source of this class is the plug-in's jar, so jrebel.jar is looked for beside it.
    File plugin = ResourceUtils.getFile(EmbeddedJRebelPath.class.getProtectionDomain().getCodeSource().getLocation());
    return new File(plugin.getParentFile(), "jrebel.jar").getAbsolutePath();
  }
}
