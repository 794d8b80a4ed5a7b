// Stand-in for the host platform (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package com.intellij.javaee.web;

import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;

/**
 * A folder deployed under a path of the web application.
 */
public class WebRoot {

  private final File dir;
  private final String uri;

  public WebRoot(File dir, String uri) {
    this.dir = dir;
    this.uri = uri;
  }

  /** Null while the folder does not exist. */
  public VirtualFile getFile() {
    return LocalFileSystem.getInstance().findFileByIoFile(dir);
  }

  public String getURI() {
    return uri;
  }

  public String getDirectoryUrl() {
    return "file://" + dir.getAbsolutePath().replace(File.separatorChar, '/');
  }
}
