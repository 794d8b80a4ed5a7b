// Stand-in for the host platform (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package com.intellij.execution;

import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A project's run configurations, kept in memory.
 */
public class RunManager {

  private static final Map<Project, RunManager> managers = new HashMap<Project, RunManager>();

  /**
   * These live in memory only here, while IntelliJ stores configurations with the project.
   */
  private final List<RunConfiguration> configurations = new ArrayList<RunConfiguration>();

  public static synchronized RunManager getInstance(Project project) {
    RunManager manager = managers.get(project);
    if (manager == null) {
      manager = new RunManager();
      managers.put(project, manager);
    }
    return manager;
  }

  public synchronized void addConfiguration(RunConfiguration configuration) {
    configurations.add(configuration);
  }

  public synchronized RunConfiguration[] getAllConfigurations() {
    return configurations.toArray(new RunConfiguration[configurations.size()]);
  }
}
