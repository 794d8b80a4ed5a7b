package com.talnolio.javarebel.util.monitor;

/**
 * Per-thread re-entrancy counter of the resource cache.
 */
public class ResourceCacheMonitor {

  /**
   * One monitor is shared by all callers, but its counts are still kept per thread.
   */
  private static final CountingMonitor monitor = new CountingMonitor();

  public static boolean isActive() {
    return monitor.isActive();
  }

  public static void enter() {
    monitor.enter();
  }

  public static void exit() {
    monitor.exit();
  }
}
