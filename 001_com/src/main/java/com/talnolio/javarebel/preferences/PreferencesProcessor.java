/*
 * Runs one daemon thread that takes operations from the inherited queue one at a time and applies
 * them to the user preferences node "/jrebel". Reads answer their waiting caller through
 * setResponse; writes and removes send no response. Flushes to the backing store run on a separate
 * short-lived daemon thread, and the isSyncing flag keeps them from overlapping. GETSYNC waits up
 * to about 200 ms for a flush before reading. Each operation and each flush is bracketed by
 * RebelMonitor enter and exit calls.
 */
package com.talnolio.javarebel.preferences;

import com.talnolio.javarebel.util.RebelMonitor;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.zeroturnaround.javarebel.Logger;
import org.zeroturnaround.javarebel.LoggerFactory;

/**
 * This class is run by a background thread to process preference operations from the queue
 * asynchronously. 
 * 
 */
public class PreferencesProcessor extends PreferencesBridge implements Runnable { 
  
  private static Thread processor;
  
  private static final String JREBEL_PREFERENCES_NODE = "/jrebel";

  private static Preferences preferences;
  
  private static final Logger log = LoggerFactory.getLogger("Preferences");
  
  private static volatile boolean isSyncing = false;

  public static void initializeProcessor() {
    // If the node cannot be obtained, the thread still starts with preferences null; reads then
    // respond null through their Throwable handlers, and the exceptions from writes are logged by
    // run.
    if(processor == null) {
      try {
        preferences = Preferences.userRoot().node(JREBEL_PREFERENCES_NODE);
      } catch (Throwable e) {
        log.errorEcho("*************************************************************");
        log.errorEcho("!!!          Failed to initialize Preferences API         !!!");
        log.errorEcho("MyJRebel, Evaluation, License Server 2 licenses will not work");
        log.errorEcho("*************************************************************");
        log.error("Error initializing Preferences API", e);
      }
      processor = new Thread(new PreferencesProcessor());
      // Daemon, so the thread does not keep the JVM alive.
      processor.setDaemon(true);
      processor.start();
    }
  }
  
  public void run() {
    // The outer loop restarts taking after an interrupt, so the thread only ends with the JVM.
    while (true) {
      try {
        while (true) {
          PreferencesOperation op = prefQueue.take();
          try {
            runOp(op);
          } catch (RuntimeException e) {
            log.error(e);
          }
        }
      } catch (InterruptedException e) {        
      }
    }
  }
  
  private void runOp(PreferencesOperation op) { 
      RebelMonitor.enterPreferences();
      try {
        switch(op.type) {
        case GETSYNC:
          // Starts a flush if none is running and waits briefly for it, then falls through to the
          // plain read.
          syncWithTimeout();
          // falls through to read the value after syncing
        case GET:
          try {
            op.setResponse(preferences.get((String) op.args[0], (String) op.args[1]));
          } catch (Throwable e) {
            log.errorEcho(e);
            op.setResponse(null);
          } 
          break;    
        case GETBA:
          try {
            op.setResponse(preferences.getByteArray((String) op.args[0], (byte[]) op.args[1]));
          } catch (Throwable e) {
            log.errorEcho(e);
            op.setResponse(null);
          } 
          break;
        case PUT:
          // Not flushed here; the change reaches the backing store on a later sync-type operation.
          preferences.put((String) op.args[0], (String) op.args[1]);
          break;      
        case PUTSYNC: 
          preferences.put((String) op.args[0], (String) op.args[1]);
          syncInternal();
          break;
        case PUTBA:
          preferences.putByteArray((String) op.args[0], (byte[]) op.args[1]);
          break;
        case REMOVE: 
          preferences.remove((String) op.args[0]);
          break;
        case REMOVESYNC: 
          preferences.remove((String) op.args[0]);
          syncInternal();
          break;
        case CLEAR:
          try { 
            preferences.clear();
          } catch (BackingStoreException e) { }
          syncInternal();
          break;
        case SYNC:
          syncInternal();
          break;
        }       
      } finally {
        RebelMonitor.exitPreferences();
      }
  }
  
  private static void syncWithTimeout() {
    synchronized (PreferencesProcessor.class) { 
      syncInternal();
      long now = System.currentTimeMillis();
      // Ends on the flush thread's notifyAll or once 200 ms have passed since the flush began; if
      // sync throws, no notify is sent, so the wait ends by the timeout.
      while(isSyncing == true && System.currentTimeMillis() - now < 200) {
        try {
          PreferencesProcessor.class.wait(200);
        } catch (InterruptedException e) { }      
      }
    }
  }
  
  private static void syncInternal() { 
    // Only the processor thread calls this, so the plain check-then-set keeps a second flush from
    // starting while one runs; a request that arrives during a flush starts none.
    if (!isSyncing) {
    isSyncing = true;
    Thread t = new Thread(new Runnable() {
      @Override
      public void run() {
        RebelMonitor.enterPreferences();
        try {
          // Runs on its own thread so the queue keeps moving while the backing store is written.
          preferences.sync();
          synchronized (PreferencesProcessor.class) {
            PreferencesProcessor.class.notifyAll();
          }
        } catch (BackingStoreException e) { return; }
        finally { 
          // Cleared in finally, so a failed sync does not stop later flushes from starting.
          isSyncing = false;
          RebelMonitor.exitPreferences();
        }
      }
    });
    t.setDaemon(true);
    t.start();
    }
  }

}
