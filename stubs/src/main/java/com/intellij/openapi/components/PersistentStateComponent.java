// Stand-in for the host platform (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package com.intellij.openapi.components;

/**
 * The host keeps the state in memory; it is not written to the storage file.
 */
public interface PersistentStateComponent<T> {

  T getState();

  void loadState(T state);
}
