package org.zeroturnaround.jrebel.client;

import java.io.File;
import java.io.IOException;
import java.util.jar.Attributes;
import java.util.jar.JarFile;

/**
 * The agent jar.
 */
public class JRebel {

  private final File jar;

  public JRebel(File jar) {
    this.jar = jar;
  }

  /**
   * Title, version and build from the jar's manifest, e.g. "JRebel 5.6.2 (201405221123)".
   * Throws IOException when the file is no readable jar.
   */
  public String getFullVersionString() throws IOException {
    JarFile jarFile = new JarFile(jar);
    try {
      Attributes main = jarFile.getManifest().getMainAttributes();
      return main.getValue("Implementation-Title") + " " + main.getValue("Specification-Version")
          + " (" + main.getValue("Implementation-Version") + ")";
    } finally {
      jarFile.close();
    }
  }
}
