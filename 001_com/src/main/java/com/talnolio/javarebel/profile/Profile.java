package com.talnolio.javarebel.profile;

import java.io.File;
import java.util.Map;

/**
 * Profile interface providing product behaviour adjusting.
 */
public interface Profile {

  /**
   * Enables product specific injecting other instrumenters at early bootstrap phase
   * 
   * @param instrumenters
   *          set of instrumenters that could be modified
   */
  void addBoottimeInstrumenters(Map instrumenters);

  /**
   * @return property resolver that should be used to replace production specific strings in ${...} macros.
   */
  PropertyResolver getPropertyResolver();

  /**
   * @param logFileName
   * 
   * @return log file object.
   */
  File getUserLogFile(String logFileName);

  /**
   * @return default log file object.
   */
  File getDefaultLogFile();

  /**
   * @return is log rolling enabled.
   */
  boolean isLogRollingEnabled();

  /**
   * @return data directory.
   */
  File getDataDir();

  /**
   * Performs common pre - initialization.
   */
  void preinit();

  /**
   * Invoked after all core plugins are loaded and initialized.
   */
  void afterBootPlugins();

  /**
   * @return internal application access.
   */
  InternalApplicationIntegration getInternalApplicationIntegration();
}
