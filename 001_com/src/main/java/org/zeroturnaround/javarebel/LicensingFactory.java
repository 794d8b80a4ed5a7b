package org.zeroturnaround.javarebel;

import com.talnolio.javarebel.SDKLicensingImpl;

/**
 * Gives the licensing SDK of this agent.
 */
public class LicensingFactory {

  private static Licensing instance;

  public static synchronized Licensing getInstance() {
    if (instance == null) {
      instance = new SDKLicensingImpl();
    }
    return instance;
  }

}
