package org.zeroturnaround.jrebel.client.spi;

import org.zeroturnaround.jrebel.client.config.JRebelConfiguration;

/**
 * The host program's side of the client: where errors and messages go and how the configuration
 * is saved. The host sets instance when it starts.
 */
public abstract class JRebelClientAdapter {

  /**
   * Null until the host sets it. Until then configuration saves run synchronously, and save errors
   * are dropped.
   */
  public static JRebelClientAdapter instance;

  public abstract void error(Throwable e);

  public abstract void error(String message);

  public abstract void info(String message);

  public abstract Exception newException(String message);

  public abstract void asyncSaveConfiguration(JRebelConfiguration config);
}
