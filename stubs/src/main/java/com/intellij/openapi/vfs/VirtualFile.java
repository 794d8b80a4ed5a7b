// Stand-in for the host platform (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package com.intellij.openapi.vfs;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;

/**
 * A file of the local disk.
 */
public class VirtualFile {

  private final File file;
  private Charset charset = Charset.forName("UTF-8");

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

  public VirtualFile getParent() {
    File parent = file.getAbsoluteFile().getParentFile();
    return parent == null ? null : new VirtualFile(parent);
  }

  public VirtualFile findOrCreateChildData(Object requestor, String name) throws IOException {
    File child = new File(file, name);
    if (!child.exists() && !child.createNewFile()) {
      throw new IOException("Cannot create " + child);
    }
    return new VirtualFile(child);
  }

  public void refresh(boolean asynchronous, boolean recursive) {
  }

  public Charset getCharset() {
    return charset;
  }

  public void setCharset(Charset charset) {
    this.charset = charset;
  }

  public void delete(Object requestor) throws IOException {
    if (!file.delete()) {
      throw new IOException("Cannot delete " + file);
    }
  }

  @Override
  public String toString() {
    return getPath();
  }
}
