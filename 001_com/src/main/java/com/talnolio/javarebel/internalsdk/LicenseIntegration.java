package com.talnolio.javarebel.internalsdk;

/**
 * What licensing needs from the agent core: the redeploy statistics it reports to licence servers,
 * the heartbeat and report log, and two settings.
 */
public interface LicenseIntegration {

  /**
   * InternalImpl returns 0 for this value and for both counts below.
   */
  long getFirstSavedRedeploy();

  long getTotalRedeployCount();

  long getRedeployCountThisHeartbeatInterval();

  /**
   * Estimated seconds one redeploy of the application takes.
   */
  int turnaroundTime();

  void writeHeartbeat();

  void logReporting(String message);

  boolean useNativeProxy();

  boolean isShowDisabledPlugins();

}
