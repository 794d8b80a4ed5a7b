package org.zeroturnaround.javarebel;

import java.net.URL;

/**
 * Access to the resources of the application's class loaders.
 */
public interface Integration {

  /**
   * @return the resource as the class loader (null: the system class loader) finds it, or null
   */
  URL findResource(ClassLoader classLoader, String name);

}
