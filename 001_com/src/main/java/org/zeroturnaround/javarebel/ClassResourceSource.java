package org.zeroturnaround.javarebel;

import java.net.URL;

/**
 * Finds the class file of a class by its name, without loading the class.
 */
public interface ClassResourceSource {

  /**
   * @return where the class file is, or null when there is no such class
   */
  URL getClassResource(String className);

}
