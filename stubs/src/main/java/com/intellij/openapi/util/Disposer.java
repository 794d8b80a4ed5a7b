// Stand-in for the host platform (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package com.intellij.openapi.util;

import com.intellij.openapi.Disposable;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps what was registered on a parent and disposes it with the parent.
 */
public class Disposer {

  private static final Map<Disposable, List<Disposable>> children = new IdentityHashMap<Disposable, List<Disposable>>();

  public static void register(Disposable parent, Disposable child) {
    synchronized (children) {
      List<Disposable> list = children.get(parent);
      if (list == null) {
        list = new ArrayList<Disposable>();
        children.put(parent, list);
      }
      list.add(child);
    }
  }

  /** Disposes the children registered on it, the last registered first, then the parent. */
  public static void dispose(Disposable parent) {
    List<Disposable> list;
    synchronized (children) {
      list = children.remove(parent);
    }
    if (list != null) {
      for (int i = list.size() - 1; i >= 0; i--) {
        dispose(list.get(i));
      }
    }
    parent.dispose();
  }
}
