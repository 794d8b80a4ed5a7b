// Stand-in for the host platform (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package com.intellij.openapi.vfs;

import java.io.File;

public class LocalFileSystem {

  private static final LocalFileSystem INSTANCE = new LocalFileSystem();

  public static LocalFileSystem getInstance() {
    return INSTANCE;
  }

  /** Null when the file does not exist. */
  public VirtualFile findFileByIoFile(File file) {
    return file != null && file.exists() ? new VirtualFile(file) : null;
  }

  public VirtualFile refreshAndFindFileByIoFile(File file) {
    return findFileByIoFile(file);
  }

  public VirtualFile refreshAndFindFileByPath(String path) {
    return findFileByIoFile(new File(path));
  }
}
