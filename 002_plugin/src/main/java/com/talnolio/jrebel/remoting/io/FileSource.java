package com.talnolio.jrebel.remoting.io;

import java.io.File;

/**
 * A local file under the path it is known by: the module-relative path of a changed file
 * ("/src/A.java"), or the folder the file's relative references resolve against.
 */
public class FileSource implements Source {

  private final String path;
  private final File file;

  /**
   * file is what Configuration matches against the rebel.xml folders. path is what log messages
   * show.
   */
  public FileSource(String path, File file) {
    this.path = path;
    this.file = file;
  }

  public String getPath() {
    return path;
  }

  public File getFile() {
    return file;
  }

  @Override
  public String toString() {
    return path;
  }
}
