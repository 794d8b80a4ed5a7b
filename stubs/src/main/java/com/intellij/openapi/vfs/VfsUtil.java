// Stand-in for the host platform (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package com.intellij.openapi.vfs;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;

public class VfsUtil {

  /** The local file of a file: URL; null when it is no such URL or the file does not exist. */
  public static VirtualFile findFileByURL(URL url) {
    try {
      return "file".equals(url.getProtocol()) ? LocalFileSystem.getInstance().findFileByIoFile(new File(url.toURI())) : null;
    } catch (URISyntaxException e) {
      return LocalFileSystem.getInstance().findFileByIoFile(new File(url.getPath()));
    } catch (IllegalArgumentException e) {
      return LocalFileSystem.getInstance().findFileByIoFile(new File(url.getPath()));
    }
  }
}
