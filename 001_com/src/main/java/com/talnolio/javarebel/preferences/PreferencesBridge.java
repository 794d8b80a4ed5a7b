/*
 * Offers static put, get, remove, sync and clear calls on a preferences store. Each call is
 * wrapped as a PreferencesOperation and added to a shared unbounded queue. Write, remove, sync and
 * clear calls return at once without waiting for the work to happen. Get calls enqueue their
 * operation and then block until whatever drains prefQueue sets its response, which
 * PreferencesProcessor, a subclass, does on its own thread.
 */
package com.talnolio.javarebel.preferences;

import java.util.concurrent.LinkedBlockingQueue;

import org.zeroturnaround.javarebel.Logger;
import org.zeroturnaround.javarebel.LoggerFactory;
import org.zeroturnaround.javarebel.StopWatch;

/**
 * Queues preference operations so that a background thread can process them
 * asynchronously. 
 * 
 */
public class PreferencesBridge {

  private static final Logger log = LoggerFactory.getInstance();
  
  /**
   * Protected so the subclass processor can take from it; it is unbounded, so add never blocks or
   * fails for lack of capacity.
   */
  protected static final LinkedBlockingQueue<PreferencesOperation> prefQueue = new LinkedBlockingQueue<PreferencesOperation>(); 
  
  
  public static void put(String key, String value) {
    addAndNotify(new PreferencesOperation(PreferencesOperation.TYPE.PUT, key, value));
  }

  /**
   * The SYNC variants differ only in operation type; any flush to the backing store happens on the
   * processing side.
   */
  public static void putSync(String key, String value) {
    addAndNotify(new PreferencesOperation(PreferencesOperation.TYPE.PUTSYNC, key, value));
  }

  public static void putByteArray(String key, byte[] value) {
    addAndNotify(new PreferencesOperation(PreferencesOperation.TYPE.PUTBA, key, value));
  }
  
  public static void remove(String key) { 
    addAndNotify(new PreferencesOperation(PreferencesOperation.TYPE.REMOVE, key));
  }
  
  public static void removeSync(String key) {
    addAndNotify(new PreferencesOperation(PreferencesOperation.TYPE.REMOVESYNC, key));
  }
  
  public static String get(String key, String defaultValue) {
    return (String)get(key, defaultValue, PreferencesOperation.TYPE.GET);
  }
  
  public static byte[] getByteArray(String key, byte[] defaultValue) {
    return (byte[]) get(key, defaultValue, PreferencesOperation.TYPE.GETBA);
  }
  
  public static String getSync(String key, String defaultValue) {
    return (String)get(key, defaultValue, PreferencesOperation.TYPE.GETSYNC);
  }
  
  public static void sync() {
    addAndNotify(new PreferencesOperation(PreferencesOperation.TYPE.SYNC));
  }
  
  public static void clear() {
    addAndNotify(new PreferencesOperation(PreferencesOperation.TYPE.CLEAR));
  }
  
  /**
   * The default value travels as the second argument so the processor can return it for a missing
   * key; the public callers cast the response, so GET must yield a String and GETBA a byte array.
   */
  private static Object get(String key, Object defaultValue, PreferencesOperation.TYPE type) {
    // Times the whole round trip, including the wait for the processor; the null check allows
    // createStopWatch to return null.
    StopWatch sw = log.createStopWatch("preferences");
    try {
      PreferencesOperation op = new PreferencesOperation(type, key, defaultValue);
      addAndNotify(op);
      return op.getResponse();
    } finally {
      if (sw != null) {
        sw.stop();
      }
    }
  }

  private static void addAndNotify(PreferencesOperation op) { 
    prefQueue.add(op);
  }

}
