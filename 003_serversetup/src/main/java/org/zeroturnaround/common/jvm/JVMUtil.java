package org.zeroturnaround.common.jvm;

import java.io.File;

import org.zeroturnaround.jrebel.client.common.EnvironmentUtil;

public final class JVMUtil {

  private JVMUtil() {
  }

  /**
   * The java executable of a Java home: bin/java, or bin/java.exe on Windows.
   */
  public static File findJavaExecutable(File javaHome) {
    // Relative to the home: home /opt/jdk gives /opt/jdk/bin/java.
    return new File(javaHome, EnvironmentUtil.isWindows() ? "bin/java.exe" : "bin/java");
  }
}
