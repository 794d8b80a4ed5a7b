package com.talnolio.jrebel.remoting.net;

/**
 * The kind of a file change; its name travels in the x-rebel-op header.
 */
public enum OpType {
  /**
   * Renaming a constant changes the x-rebel-op value the endpoint receives.
   */
  fileAdded, fileModified, fileDeleted
}
