package com.talnolio.javarebel.internalsdk;

/**
 * Defines an entry point for JRebel modules to obtain core classes that are
 * not available in SDK interface. No
 * references of internal classes outside of using them for operations described
 * in this interface are permitted.
 * <p/>
 * Do not implement this interface, it can change without notice.
 * 
 */
public interface Internal {

  /**
   * Each getter returns the integration handle for one internal subsystem. Callers should use the
   * results only for the operations that handle exposes.
   */
  LiveAppIntegration getLiveApp();

  LiveSourceIntegration getLiveSource();

  LiveReloadIntegration getLiveReload();

  ServletSourceIntegration getServletSource();

  LoggerIntegration getLogger();

  RuntimeIntegration getRuntime();

  LicenseIntegration getLicenseIntegration();
  
  ToolbarIntegration getToolbarIntegration();

  PluginIntegration getPluginIntegration();
  
  ClassBytecodeProcessorIntegration getClassBytecodeProcessorIntegration();

}
