package org.zeroturnaround.javarebel;

/**
 * Usage statistics of this installation: redeploys saved by the agent and the containers it ran
 * in.
 */
public interface Statistics {

  int redeployCountLast365Days();

  int historyLengthInDays();

  int redeployCountLast30Days();

  /**
   * Containers used since the last clear, each as { name, version }.
   */
  String[][] getUsedContainers();

  void clearUsedContainers();

}
