// Stand-in for the host platform (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package com.intellij.execution.runners;

import com.intellij.execution.Executor;
import com.intellij.execution.configurations.JavaParameters;
import com.intellij.execution.configurations.RunProfile;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Extension (java.programPatcher) that sees, and may change, the parameters of every Java process
 * a runner starts.
 */
public abstract class JavaProgramPatcher {

  private static final List<JavaProgramPatcher> extensions = new CopyOnWriteArrayList<JavaProgramPatcher>();

  /** Called by the host for each java.programPatcher of a plug-in. */
  public static void register(JavaProgramPatcher patcher) {
    extensions.add(patcher);
  }

  public static List<JavaProgramPatcher> getExtensions() {
    return extensions;
  }

  public abstract void patchJavaParameters(Executor executor, RunProfile configuration, JavaParameters javaParameters);
}
