package org.zeroturnaround.common.jvm;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one JVM object per path, so each JVM is probed once, for each temp folder.
 */
public final class JVMCache {

  /**
   * Never cleared; entries live as long as the class does.
   */
  private static final Map<File, JVMCache> instances = new HashMap<File, JVMCache>();

  private final File tmpDir;
  /**
   * Keyed by the path string as given, so "/jdk" and "/jdk/" are probed separately. The home and
   * exe caches are also kept apart.
   */
  private final Map<String, JavaVM> homes = new HashMap<String, JavaVM>();
  private final Map<String, JavaVM> exes = new HashMap<String, JavaVM>();

  private JVMCache(File tmpDir) {
    this.tmpDir = tmpDir;
  }

  public static synchronized JVMCache getInstance(File tmpDir) {
    JVMCache cache = instances.get(tmpDir);
    if (cache == null) {
      cache = new JVMCache(tmpDir);
      instances.put(tmpDir, cache);
    }
    return cache;
  }

  public synchronized JavaVM getJavaHomeJVM(String javaHome) {
    JavaVM vm = homes.get(javaHome);
    if (vm == null) {
      vm = new JavaHomeJVM(javaHome, tmpDir);
      homes.put(javaHome, vm);
    }
    return vm;
  }

  public synchronized JavaVM getJavaExeJVM(String javaExe) {
    JavaVM vm = exes.get(javaExe);
    if (vm == null) {
      vm = new JavaExeJVM(javaExe, tmpDir);
      exes.put(javaExe, vm);
    }
    return vm;
  }
}
