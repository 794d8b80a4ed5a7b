/*
 * Keeps a list of pending remote file actions for each module, newest first, and tells registered
 * listeners how many distinct actions it holds. add puts a wrapped action at the front and
 * schedules a buffered trigger. When that trigger fires, get collapses repeats by source path and
 * directory flag, and the listeners receive the resulting count. clear empties the list and
 * reports 0 straight away. create hands out the module's cached instance, cleared on every call,
 * and drops it from the cache when the module is disposed.
 */
package com.talnolio.javarebel.idea.plugin.remoting;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.util.Disposer;
import com.talnolio.javarebel.idea.plugin.logger.Log;
import com.talnolio.javarebel.idea.plugin.logger.LoggerManager;
import com.talnolio.javarebel.idea.plugin.settings.misc.TriggerAction;
import com.talnolio.javarebel.idea.plugin.settings.misc.TriggerBuffer;
import com.talnolio.jrebel.remoting.net.RebelAction;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;

public class ActionList {
  Log log = LoggerManager.getInstance().getLogger("Remoting Events");
  /**
   * One instance per module until the module is disposed.
   */
  private static Map<Module,ActionList> cache = new HashMap<Module, ActionList>();
  public LinkedList<ActionListListener> listeners = new LinkedList<ActionListListener>();
  public LinkedList<ActionWrapper> list = new LinkedList<ActionWrapper>();

  private static final int waitingTimeMilliseconds = 500;
  /**
   * The buffer is given a 500 ms wait. On trigger it ignores the objects it was handed and reports
   * the size of get(), not the raw list size. For example, three quick adds of the same file
   * report 1, not 3.
   */
  private TriggerBuffer<?> notifyBuffer = new TriggerBuffer<Object>(new TriggerAction<Object>() {
    @Override public void onTrigger(Collection<Object> objects) {
      Collection<RebelAction> collection = get();
      if(log.isDebugEnabled())
        log.debug("trigger filechanges to UI: "+collection.size());

      notifyListeners(collection.size());
    }
  }, waitingTimeMilliseconds);

  /**
   * Repeat calls with the same module return the same instance but clear it each time, so callers
   * always start from an empty list and listeners hear 0. The Disposer hook removes the cache
   * entry when the module is disposed, and it locks on the class just as this method does.
   */
  public static synchronized ActionList create(final Module module) {
    ActionList list = cache.get(module);
    if(list == null) {
      list = new ActionList();
      cache.put(module, list);
      Disposer.register(module, new Disposable() {
        public void dispose() {
          synchronized (ActionList.class) {
            cache.remove(module);
          }
        }
      });
    }
    list.clear();
    return list;
  }

  private ActionList() {}

  /**
   * The action goes to the front so that get meets the newest action for a path first.
   */
  public synchronized void add(RebelAction action, boolean isDirectory) {
    list.addFirst(new ActionWrapper(action, isDirectory));
    notifyBuffer.scheduleTrigger();
  }

  /**
   * Walks the list newest first and keeps the first wrapper for each pair of source path and
   * directory flag, so a repeated file yields only its latest action. Example: adding A, then B,
   * then A' (same path as A) gives the list [A', B, A] and the result [A', B].
   */
  public synchronized Collection<RebelAction>  get() {
    LinkedList<RebelAction> result = new LinkedList<RebelAction>();
    HashSet<ActionWrapper> checker = new HashSet<ActionWrapper>();
    for(ActionWrapper a : list) {
      if(checker.add(a))
        result.add(a.action);
    }
    return result;
  }

  public synchronized void clear() {
    list.clear();
    notifyListeners(0);
  }

  public void addListener(ActionListListener listener) {
    listeners.add(listener);
  }

  public boolean removeListener(ActionListListener listener) {
    return listeners.remove(listener);
  }

  /**
   * Called both from clear, while this lock is held, and from the buffer's trigger callback.
   */
  public void notifyListeners(int files) {
    for(ActionListListener listener : listeners)
      listener.listChanged(files);
  }

  private static class ActionWrapper {
    private RebelAction action;
    private boolean isDirectory;
    private ActionWrapper(RebelAction action, boolean isDirectory){
      this.isDirectory = isDirectory;
      this.action = action;
    }

    /**
     * Equality ignores the action object and compares only the source path and the directory flag.
     * This is what lets get collapse repeats, and hashCode combines the same two values to stay
     * consistent with it.
     */
    @Override public boolean equals(Object other) {
      if(other instanceof ActionWrapper) {
        ActionWrapper a = (ActionWrapper)other;
        return (action.rebelFile.getSource().getPath().equals(a.action.rebelFile.getSource().getPath())
                && isDirectory == ((ActionWrapper) other).isDirectory);
      }
      return false;
    }

    @Override public int hashCode() {
      return action.rebelFile.getSource().getPath().hashCode() + (isDirectory?1:0);
    }

    @Override public String toString() {
      return action.rebelFile.toString();
    }
  }

  public synchronized int size() { return list.size(); }
}
