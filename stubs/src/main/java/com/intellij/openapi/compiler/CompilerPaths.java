// Stand-in for the host platform (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package com.intellij.openapi.compiler;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.impl.ModuleImpl;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;

/**
 * A module with a pom.xml compiles into target/classes (target/test-classes); any other into the
 * project's out/production/&lt;module&gt; (out/test/&lt;module&gt;).
 */
public class CompilerPaths {

  public static VirtualFile getModuleOutputDirectory(Module module, boolean forTests) {
    return LocalFileSystem.getInstance().findFileByIoFile(new File(getModuleOutputPath(module, forTests)));
  }

  /**
   * Guessed from folder layout; IntelliJ reads the module's configured output path.
   */
  public static String getModuleOutputPath(Module module, boolean forTests) {
    File dir = ((ModuleImpl) module).getDir();
    File out;
    if (new File(dir, "pom.xml").isFile()) {
      out = new File(dir, forTests ? "target/test-classes" : "target/classes");
    } else {
      out = new File(module.getProject().getBaseDir().getIoFile(), (forTests ? "out/test/" : "out/production/") + module.getName());
    }
    return out.getAbsolutePath().replace(File.separatorChar, '/');
  }
}
