// Stand-in for the host platform (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package com.intellij.openapi.vfs;

import java.io.File;
import java.io.IOException;

/**
 * A file of the local file system.
 */
public class VirtualFile {

  private final File file;

  public VirtualFile(File file) {
    this.file = file;
  }

  public String getName() {
    return file.getName();
  }

  public String getPath() {
    return file.getAbsolutePath().replace(File.separatorChar, '/');
  }

  public String getCanonicalPath() {
    try {
      return file.getCanonicalPath().replace(File.separatorChar, '/');
    } catch (IOException e) {
      return getPath();
    }
  }

  public File getIoFile() {
    return file;
  }

  @Override
  public String toString() {
    return getPath();
  }
}
