/*
 * Gives Profile implementations do-nothing defaults: the hook methods have empty bodies and the
 * accessors return null, so a subclass overrides only what it needs. isLogRollingEnabled is left
 * for each concrete subclass to supply.
 */
package com.talnolio.javarebel.profile;

import java.io.File;
import java.util.Map;

public abstract class BaseProfile implements Profile {

  public void addBoottimeInstrumenters(Map instrumenters) {
  }

  public PropertyResolver getPropertyResolver() {
    return null;
  }

  public File getUserLogFile(String fileName) {
    return null;
  }
  
  public File getDefaultLogFile() {
    return null;
  }

  public File getDataDir() {
    return null;
  }

  public void preinit() {
  }

  public void afterBootPlugins() {
  }

  public InternalApplicationIntegration getInternalApplicationIntegration() {
    return null;
  }
}
