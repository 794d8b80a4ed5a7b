package org.zeroturnaround.common.jvm;

import java.io.File;

/**
 * A JVM given by its Java home folder.
 */
public class JavaHomeJVM extends JavaExeJVM {

  private final File javaHome;

  public JavaHomeJVM(File javaHome, File tmpDir) {
    // The executable path is made absolute, so probing doesn't depend on the working folder.
    super(JVMUtil.findJavaExecutable(javaHome).getAbsolutePath(), tmpDir);
    this.javaHome = javaHome;
  }

  public JavaHomeJVM(String javaHome, File tmpDir) {
    this(new File(javaHome), tmpDir);
  }

  public File getJavaHome() {
    return javaHome;
  }

  /**
   * True when the folder holds a java executable.
   */
  public boolean isValid() {
    // Checks the file only; it doesn't run the JVM.
    return JVMUtil.findJavaExecutable(javaHome).isFile();
  }

  @Override
  public String toString() {
    return javaHome.getPath();
  }
}
