package org.zeroturnaround.jrebel.client.common;

import java.io.File;

public class JRebelCommon {

  /**
   * The agent's folder in the user's home: rebel.metadata.path when set, else user.home/.jrebel.
   */
  public static File getUserHomeDir() {
    String metadataPath = System.getProperty("rebel.metadata.path");
    return metadataPath != null ? new File(metadataPath) : new File(System.getProperty("user.home"), ".jrebel");
  }
}
