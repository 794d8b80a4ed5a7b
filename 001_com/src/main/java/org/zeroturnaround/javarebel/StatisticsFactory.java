package org.zeroturnaround.javarebel;

import java.util.ArrayList;
import java.util.List;

public class StatisticsFactory {

  /**
   * The class reloading core and the container integrations that record redeploys and containers
   * are not part of this build, so the history stays empty.
   */
  private static final Statistics INSTANCE = new Statistics() {

    private final List<String[]> usedContainers = new ArrayList<String[]>();

    public int redeployCountLast365Days() {
      return 0;
    }

    public int historyLengthInDays() {
      return 0;
    }

    public int redeployCountLast30Days() {
      return 0;
    }

    public synchronized String[][] getUsedContainers() {
      return usedContainers.toArray(new String[usedContainers.size()][]);
    }

    public synchronized void clearUsedContainers() {
      usedContainers.clear();
    }
  };

  public static Statistics getInstance() {
    return INSTANCE;
  }

}
