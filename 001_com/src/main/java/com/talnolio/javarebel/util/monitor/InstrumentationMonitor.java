package com.talnolio.javarebel.util.monitor;

import java.util.HashMap;
import java.util.Map;

/**
 * Per-thread re-entrancy counter for each class being instrumented (by internal class name).
 */
public class InstrumentationMonitor {

  /**
   * Each thread has its own map, so no locking is needed.
   */
  private static final ThreadLocal<Map<String, Integer>> levels = new ThreadLocal<Map<String, Integer>>() {
    @Override
    protected Map<String, Integer> initialValue() {
      return new HashMap<String, Integer>();
    }
  };

  public static boolean isActive(String internalClassName) {
    Integer level = levels.get().get(internalClassName);
    return level != null && level > 0;
  }

  public static void enter(String internalClassName) {
    Integer level = levels.get().get(internalClassName);
    levels.get().put(internalClassName, level == null ? 1 : level + 1);
  }

  public static void exit(String internalClassName) {
    Integer level = levels.get().get(internalClassName);
    // Level 1, or a name that was never entered, removes the entry. Counts therefore never drop
    // below zero, and the map holds only active classes.
    if (level == null || level <= 1) {
      levels.get().remove(internalClassName);
    } else {
      levels.get().put(internalClassName, level - 1);
    }
  }
}
