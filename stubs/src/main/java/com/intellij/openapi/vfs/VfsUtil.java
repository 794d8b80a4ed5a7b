// Stand-in for the host platform (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package com.intellij.openapi.vfs;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.io.FileOutputStream;
import java.net.URISyntaxException;
import java.net.URL;

public class VfsUtil {

  public static File virtualToIoFile(VirtualFile file) {
    return file.getIoFile();
  }

  public static VirtualFile createDirectoryIfMissing(String path) throws IOException {
    File dir = new File(path);
    if (!dir.isDirectory() && !dir.mkdirs()) {
      throw new IOException("Cannot create folder " + path);
    }
    return new VirtualFile(dir);
  }

  /** Writes the text in the file's charset. */
  public static void saveText(VirtualFile file, String text) throws IOException {
    Writer out = new OutputStreamWriter(new FileOutputStream(file.getIoFile()), file.getCharset());
    try {
      out.write(text);
    } finally {
      out.close();
    }
  }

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
