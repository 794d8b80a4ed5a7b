package com.talnolio.jrebel.remoting.io;

import java.io.File;
import java.io.IOException;

import com.talnolio.jrebel.remoting.RemotingLogger;
import com.talnolio.jrebel.remoting.util.IoUtil;

/**
 * Reads the content of a module's files; a source without its own file is looked up by its path
 * under the module folder.
 */
public class FileSystemBasedNavigator {

  private final File base;
  private final RemotingLogger logger;

  public FileSystemBasedNavigator(File base, RemotingLogger logger) {
    this.base = base;
    this.logger = logger;
  }

  public byte[] read(Source source) throws IOException {
    // The source's own file wins. Otherwise path resolves under base, e.g. "/src/A.java" under /m
    // gives /m/src/A.java.
    File file = source.getFile() != null ? source.getFile() : new File(base, source.getPath());
    if (logger != null) {
      logger.debug("Reading " + file);
    }
    // The whole file is read into memory.
    return IoUtil.readBytes(file);
  }
}
