// Stand-in for the host platform (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package com.intellij.execution;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The executors the host and the plug-ins registered, by id.
 */
public class ExecutorRegistry {

  private static final ExecutorRegistry INSTANCE = new ExecutorRegistry();

  private final Map<String, Executor> executors = new LinkedHashMap<String, Executor>();

  public static ExecutorRegistry getInstance() {
    return INSTANCE;
  }

  public synchronized void registerExecutor(Executor executor) {
    executors.put(executor.getId(), executor);
  }

  public synchronized Executor getExecutorById(String id) {
    return executors.get(id);
  }

  public synchronized List<Executor> getRegisteredExecutors() {
    return new ArrayList<Executor>(executors.values());
  }
}
