package com.talnolio.javarebel.idea.plugin.notifications;

import java.util.HashMap;
import java.util.Map;

/**
 * The plug-in's on/off flags and numbers by key; a flag never set reads as on, a number as 0. A class's flag is kept under its
 * name. The reversed view stores and reads every flag inverted, so there a key never set reads as
 * off.
 */
public class PersistentSettings {

  /**
   * The methods below read and write this map under this object's lock.
   */
  public Map<String, Boolean> flags = new HashMap<String, Boolean>();

  public Map<String, Integer> numbers = new HashMap<String, Integer>();

  private final Reversed reversed = new Reversed();

  public synchronized boolean isEnabled(String key) {
    Boolean value = flags.get(key);
    // A stored false is the only way to read as off.
    return value == null || value;
  }

  public synchronized void set(String key, boolean enabled) {
    flags.put(key, enabled);
  }

  /**
   * This needs no lock of its own because isEnabled takes it.
   */
  public boolean isDisabled(String key) {
    return !isEnabled(key);
  }

  public boolean isDisabled(Class<?> type) {
    return !isEnabled(type.getName());
  }

  public void set(Class<?> type, boolean enabled) {
    set(type.getName(), enabled);
  }

  /** The number kept under the key; 0 when none is. */
  public synchronized Integer getNum(String key) {
    Integer value = numbers.get(key);
    return value == null ? 0 : value;
  }

  public synchronized void setNum(String key, int value) {
    numbers.put(key, value);
  }

  public Reversed reversed() {
    return reversed;
  }

  public class Reversed {

    public boolean isEnabled(String key) {
      // Unset keys read as enabled above, so here they read as off.
      return !PersistentSettings.this.isEnabled(key);
    }

    public void set(String key, boolean enabled) {
      // set(key, true) stores false, and the plain view then reads the key as off.
      PersistentSettings.this.set(key, !enabled);
    }
  }
}
