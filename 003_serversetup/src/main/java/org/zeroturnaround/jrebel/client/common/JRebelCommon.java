package org.zeroturnaround.jrebel.client.common;

import java.io.File;

public final class JRebelCommon {

  private JRebelCommon() {
  }

  /**
   * The agent's folder in the user home (as the agent's own LoggerFactory uses it).
   */
  public static File getUserHomeDir() {
    return new File(System.getProperty("user.home"), ".jrebel");
  }
}
