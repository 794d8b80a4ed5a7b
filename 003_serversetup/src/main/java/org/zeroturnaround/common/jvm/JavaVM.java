package org.zeroturnaround.common.jvm;

/**
 * A Java virtual machine that a server or a run can start with.
 */
public interface JavaVM {

  String pathToJavaExe();

  boolean isIBM();

  boolean needsRebelBootstrap();

  /**
   * Compared with the bootstrap jar's time to tell whether that jar is stale.
   */
  long lastModified();

  String getJavaVersion();

  boolean isJava5OrLater();

  boolean isJava6OrLater();

  String getDetailedVersion();
}
