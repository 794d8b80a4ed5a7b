/*
 * Static facade that lets code mark and query whether it is currently inside reflection handling,
 * class redefinition, reload-event queueing, LiveRebel reloads, preferences access,
 * instrumentation of a given class or resource caching. Each category is kept in its own monitor,
 * so entering one does not make another active. Callers pair every enter with its matching exit;
 * the access-check counter is separate, kept per thread, and restored by value instead of
 * decremented.
 */
package com.talnolio.javarebel.util;

import com.talnolio.javarebel.util.monitor.CountingMonitor;
import com.talnolio.javarebel.util.monitor.InstrumentationMonitor;
import com.talnolio.javarebel.util.monitor.ResourceCacheMonitor;
import com.talnolio.jrebel.apache.commons.lang.mutable.MutableInt;

public class RebelMonitor {

  private static final CountingMonitor reflection = new CountingMonitor();
  private static final CountingMonitor queueReloadEvents = new CountingMonitor();
  private static final CountingMonitor redefine = new CountingMonitor();
  private static final CountingMonitor liveRebelReload = new CountingMonitor();
  private static final CountingMonitor preferences = new CountingMonitor();

  /**
   * The unsuffixed isActive, enter, exit, level and save/restore methods all act on the reflection
   * monitor.
   */
  public static boolean isActive() {
    return reflection.isActive();
  }
  
  public static void enter() {
    reflection.enter();
  }

  public static void exit() {
    reflection.exit();
  }

  public static int level() {
    return reflection.level();
  }

  public static void enter(int level) {
    reflection.enter(level);
  }

  public static void exit(int level) {
    reflection.exit(level);
  }

  public static void restoreAndEnter() {
    reflection.restoreAndEnter();
  }

  public static void saveAndExit() {
    reflection.saveAndExit();
  }

  public static boolean isRedefineActive() {
    return redefine.isActive();
  }
  
  public static void enterRedefine() {
    redefine.enter();
  }

  public static void exitRedefine() {
    redefine.exit();
  }
  
  /**
   * Tracking is keyed by internal class name, so instrumenting one class does not mark others as
   * active.
   */
  public static boolean isInstrumentActive(String internalClassName) {
    return InstrumentationMonitor.isActive(internalClassName);
  }

  public static void enterInstrument(String internalClassName) {
    InstrumentationMonitor.enter(internalClassName);
  }

  public static void exitInstrument(String internalClassName) {
    InstrumentationMonitor.exit(internalClassName);
  }
  


  public static boolean isQueueReloadEventsActive() {
    return queueReloadEvents.isActive();
  }

  public static void enterQueueReloadEvents() {
    queueReloadEvents.enter();
  }

  public static void exitQueueReloadEvents() {
    queueReloadEvents.exit();
  }

  public static boolean isLiveRebelReloadActive() {
    return liveRebelReload.isActive();
  }

  public static void enterLiveRebelReload() {
    liveRebelReload.enter();
  }

  public static void exitLiveRebelReload() {
    liveRebelReload.exit();
  }

  public static boolean isPreferencesActive() {
    return preferences.isActive();
  }

  public static void enterPreferences() {
    preferences.enter();
  }

  public static void exitPreferences() {
    preferences.exit();
  }

  /**
   * Per-thread counter of pending access checks.
   */
  private static final ThreadLocal<MutableInt> accessCheck = new ThreadLocal<MutableInt>() {
    @Override
    protected MutableInt initialValue() {
      return new MutableInt();
    }
  };

  /**
   * Returns the count before incrementing; pass it to exitAccessCheck. E.g. count 0 returns 0 and
   * leaves 1.
   */
  public static int enterAccessCheck() {
    MutableInt mi = accessCheck.get();
    int value = mi.intValue();
    mi.increment();
    return value;
  }

  /**
   * Consumes one pending check: with count 1 it decrements to 0 and returns true, and a second
   * call returns false.
   */
  public static boolean isAccessCheckActive() {
    MutableInt mi = accessCheck.get();
    int value = mi.intValue();
    if (value > 0) {
      mi.decrement();
    }
    return value > 0;
  }

  /**
   * Sets the counter back to the saved value rather than decrementing, so checks left unconsumed
   * inside the section are discarded.
   */
  public static void exitAccessCheck(int value) {
    accessCheck.get().setValue(value);
  }
  
  public static void enterResourceCache() {
    ResourceCacheMonitor.enter();
  }
  
  public static void exitResourceCache() {
    ResourceCacheMonitor.exit();
  }
  
  public static boolean isResourceCacheActive() {
    return ResourceCacheMonitor.isActive();
  }

}
