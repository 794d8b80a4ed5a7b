/*
 * Holds one server domain: its container, its folder (null for a container without domains), and
 * the detected and user-selected Java runtimes.
 */
package com.talnolio.serversetup.updater.model;

import com.talnolio.serversetup.ide.JavaHomeDetector;
import com.talnolio.serversetup.investigator.dsl.ContainerInfo;

import java.io.File;

import org.zeroturnaround.common.Maybe;
import org.zeroturnaround.common.jvm.JavaVM;

public class Domain {

  public final ContainerInfo containerInfo;
  public final File location;
  public Maybe<JavaVM> detectedJavaHome = Maybe.none();
  public Maybe<JavaVM> selectedJavaHome = Maybe.none();

  public Domain(ContainerInfo containerInfo, File domainRoot) {
    this.containerInfo = containerInfo;
    this.location = domainRoot;
  }

  public static Domain noDomain(ContainerInfo info) {
    return new Domain(info, null);
  }

  public static Domain of(ContainerInfo info, File domainRoot) {
    return new Domain(info, domainRoot);
  }

  public boolean isRealDomain() {
    return location != null;
  }

  public JavaVM getSelectedJavaOrFallback() {
    // Selected wins over detected. The fallback JVM is computed on every call, even when a choice
    // exists, since Java evaluates the argument first.
    return selectedJavaHome.orElse(detectedJavaHome).getOrElse(new JavaHomeDetector().getFallbackJVM());
  }
}
