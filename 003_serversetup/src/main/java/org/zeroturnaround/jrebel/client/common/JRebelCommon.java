package org.zeroturnaround.jrebel.client.common;

import java.io.File;

public final class JRebelCommon {

  private JRebelCommon() {
  }

  /**
   * The agent's folder in the user home, as the agent's own LoggerFactory uses it:
   * rebel.metadata.path when set, else user.home/.jrebel.
   */
  public static File getUserHomeDir() {
    String metadataPath = System.getProperty("rebel.metadata.path");
    // When set, the property is the whole folder; .jrebel is not appended to it.
    return metadataPath != null ? new File(metadataPath) : new File(System.getProperty("user.home"), ".jrebel");
  }
}
