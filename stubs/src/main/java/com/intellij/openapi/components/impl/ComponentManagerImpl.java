// Stand-in for the host platform (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package com.intellij.openapi.components.impl;

import com.intellij.openapi.components.ComponentManager;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds the components the host created, in the order they were registered.
 */
public class ComponentManagerImpl implements ComponentManager {

  private final Map<Class<?>, Object> components = new LinkedHashMap<Class<?>, Object>();

  public synchronized void registerComponent(Class<?> type, Object component) {
    components.put(type, component);
  }

  public synchronized <T> T getComponent(Class<T> type) {
    Object component = components.get(type);
    if (component == null) {
      for (Object c : components.values()) {
        if (type.isInstance(c)) {
          component = c;
          break;
        }
      }
    }
    return type.cast(component);
  }
}
