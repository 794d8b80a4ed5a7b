package com.talnolio.jrebel.remoting.io;

import java.io.File;

/**
 * A local file of the module, with the path it is known by.
 */
public interface Source {

  String getPath();

  /**
   * May be null. The navigator then resolves the path instead.
   */
  File getFile();

}
