// Stand-in for the host platform (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package com.intellij.packaging.artifacts;

import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;

/**
 * A built archive; its name is the file's name without the extension.
 */
public class Artifact {

  private final File file;

  public Artifact(File file) {
    this.file = file;
  }

  public String getName() {
    String name = file.getName();
    int dot = name.lastIndexOf('.');
    return dot > 0 ? name.substring(0, dot) : name;
  }

  /** Null while the archive is not built. */
  public VirtualFile getOutputFile() {
    return LocalFileSystem.getInstance().findFileByIoFile(file);
  }
}
