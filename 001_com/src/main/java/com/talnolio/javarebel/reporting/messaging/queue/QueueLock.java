/*
 * Implements a lock stored in a preferences entry whose value is this JVM's random id plus the
 * time the lock was taken. A caller wins by writing that value, pausing briefly and reading it
 * back unchanged. A lock older than five minutes is treated as abandoned and may be taken over, so
 * long holders call refresh.
 */
package com.talnolio.javarebel.reporting.messaging.queue;

import com.talnolio.javarebel.licensing.util.ByteUtil;
import com.talnolio.javarebel.preferences.PreferencesBridge;

/**
 * This lock is used to ensure synchronization between multiple threads and
 * application processes that are sharing the same queue.
 */
public class QueueLock {

  private static final long LOCK_TIMEOUT = 1000 * 60 * 5;
  private static final String LOCK_NODE = "message-lock";
  /**
   * Generated once per class load, so every thread in a JVM shares one id. The synchronized
   * methods keep those threads apart.
   */
  private static final String LOCK_ID = ByteUtil.generateGUID();

  public synchronized static boolean acquire() {
    if (PreferencesBridge.getSync(LOCK_NODE, null) == null) {
      return lock();
    } else {
      // For a stored value "ID 1000", lockTime is 1000, and the lock can be taken once the clock
      // passes 301000.
      long lockTime = Long.parseLong(PreferencesBridge.get(LOCK_NODE, "0 0").split(" ")[1]);
      if (System.currentTimeMillis() - LOCK_TIMEOUT > lockTime) {
        return lock();
      }
    }
    return false;
  }

  public synchronized static void release() {
    if (PreferencesBridge.get(LOCK_NODE, null) != null) {
      PreferencesBridge.removeSync(LOCK_NODE);
    }
  }

  public synchronized static boolean refresh() {
    return lock();
  }

  private static boolean lock() {
    long lockTime = System.currentTimeMillis();

    PreferencesBridge.putSync(LOCK_NODE, LOCK_ID + " " + lockTime);

    try {
      // The random 100 to 299 ms pause lets a competing writer overwrite the entry, so only the
      // last writer reads back its own value.
      Thread.sleep((long)(Math.random() * 200) + 100);
    } catch (InterruptedException e) {
    }

    return PreferencesBridge.getSync(LOCK_NODE, "").equals(LOCK_ID + " " + lockTime);
  }
}
